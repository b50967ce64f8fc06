/*
 * Static helpers keep SweeperMessage rows in the shared DAO session. They query messages for one
 * serial number in ascending time order, insert or replace a single message, and delete all
 * messages of a serial number.
 */
package com.qihoo.smarthome.sweeper.state;

import android.text.TextUtils;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.db.DatabaseManager;
import com.qihoo.smarthome.sweeper.db.autogen.SweeperMessageDao;
import com.qihoo.smarthome.sweeper.entity.SweeperMessage;

import java.util.List;

/**
 * 信息持久化。
 */
public class SweeperMessageStore {

    public static List<SweeperMessage> queryBySn(String sn) {
        List<SweeperMessage> sweepers = DatabaseManager.getInstance().getDaoSession()
            .queryBuilder(SweeperMessage.class)
            .where(SweeperMessageDao.Properties.Sn.eq(sn))
            .orderAsc(SweeperMessageDao.Properties.Time)
            .build()
            .list();
        Logger.verbose("loadAll() -> sweepers=" + sweepers);
        return sweepers;
    }


    public static void save(SweeperMessage message){
        // A message whose key is already stored replaces the existing row.
        DatabaseManager.getInstance().getDaoSession().getSweeperMessageDao().insertOrReplace(message);
    }

    public static void deleteBySn(String sn) {
        Logger.error("deleteBySN(sn=" + sn + ")");
        // A null or empty sn does nothing. Otherwise the matching rows are loaded and deleted in
        // one transaction, and the call is skipped when there are none.
        if (!TextUtils.isEmpty(sn)) {
            List<SweeperMessage> list = queryBySn(sn);
            if (list != null && list.size() > 0) {
                DatabaseManager.getInstance().getDaoSession().getSweeperMessageDao().deleteInTx(list);
            }
        }
    }

}
