/*
 * Builds one DAO per entity type for a session over a shared database. Each DAO gets its own clone
 * of the config from the master's map, so initialising the identity scope here leaves the map
 * unchanged for other sessions. registerDao links each entity class to its DAO so the base
 * session's generic methods can find it. Only the message DAO has a getter here.
 */
package com.qihoo.smarthome.sweeper.db.autogen;

import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperMessage;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sweeperDaoConfig;
    private final DaoConfig sweeperMessageDaoConfig;
    private final DaoConfig sweeperSupportDaoConfig;

    private final SweeperDao sweeperDao;
    private final SweeperMessageDao sweeperMessageDao;
    private final SweeperSupportDao sweeperSupportDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null, and clone then throws NullPointerException, if the map has no entry
        // for SweeperDao.
        sweeperDaoConfig = daoConfigMap.get(SweeperDao.class).clone();
        sweeperDaoConfig.initIdentityScope(type);

        sweeperMessageDaoConfig = daoConfigMap.get(SweeperMessageDao.class).clone();
        sweeperMessageDaoConfig.initIdentityScope(type);

        sweeperSupportDaoConfig = daoConfigMap.get(SweeperSupportDao.class).clone();
        sweeperSupportDaoConfig.initIdentityScope(type);

        sweeperDao = new SweeperDao(sweeperDaoConfig, this);
        sweeperMessageDao = new SweeperMessageDao(sweeperMessageDaoConfig, this);
        sweeperSupportDao = new SweeperSupportDao(sweeperSupportDaoConfig, this);

        registerDao(Sweeper.class, sweeperDao);
        registerDao(SweeperMessage.class, sweeperMessageDao);
        registerDao(SweeperSupport.class, sweeperSupportDao);
    }

    public SweeperMessageDao getSweeperMessageDao() {
        return sweeperMessageDao;
    }
}
