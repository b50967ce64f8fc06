/*
 * Keeps one process-wide manager that opens the app's encrypted greenDAO database and holds one
 * session for it. init must run before getDaoSession, which returns null until then. The JVM
 * creates the holder's instance once, on the first getInstance call.
 */
package com.qihoo.smarthome.sweeper.db;

import android.content.Context;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.db.autogen.DaoMaster;
import com.qihoo.smarthome.sweeper.db.autogen.DaoSession;

import org.greenrobot.greendao.database.Database;

import java.io.File;

public class DatabaseManager {
    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // Only the parent of this path is used, to find the app's database directory. The name
        // passed here is not the real database file.
        File dbDir = context.getDatabasePath("abc").getParentFile();
        if (!dbDir.exists()) {
            Logger.error("数据库目录不存在");
            if (dbDir.mkdirs()) {
                Logger.error("创建目录成功: " + dbDir);
            } else {
                Logger.error("创建目录失败: " + dbDir);
            }
        } else {
            Logger.error("数据库目录存在");
        }

        String name = context.getPackageName() + "-sweeper-db-encrypted";   //生成数据库文件名称
        Logger.error("dbName=" + name);
        // Opening the database runs onCreate or onUpgrade as needed for DaoMaster's schema version
        // 29.
        Database db = new DaoMaster.UpgradeOpenHelper(context, name).getEncryptedWritableDb("<database-password>");
        DaoMaster master = new DaoMaster(db);
        // Each call to init replaces the stored session with a new one.
        daoSession = master.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private DaoSession daoSession;

    public static class SingletonHolder {
        public static final DatabaseManager INSTANCE = new DatabaseManager();
    }
}
