/*
 * Defines schema version 29 for three DAOs and builds sessions that share one database.
 * createAllTables and dropAllTables run each DAO's create or drop statement in the same order.
 * When the stored version differs from 29, UpgradeOpenHelper drops every table and recreates them,
 * so all stored rows are lost on upgrade. The constructor registers each DAO class so that
 * newSession can hand the resulting config map to DaoSession.
 */
package com.qihoo.smarthome.sweeper.db.autogen;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SweeperDao.createTable(db, ifNotExists);
        SweeperMessageDao.createTable(db, ifNotExists);
        SweeperSupportDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        SweeperDao.dropTable(db, ifExists);
        SweeperMessageDao.dropTable(db, ifExists);
        SweeperSupportDao.dropTable(db, ifExists);
    }

    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name) {
            super(context, name, 29);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 29");
            // false omits IF NOT EXISTS, because onCreate runs only for a database that has no
            // schema yet.
            createAllTables(db, false);
        }
    }

    public static class UpgradeOpenHelper extends BaseOpenHelper {
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing on a table the old schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, 29);
        registerDaoClass(SweeperDao.class);
        registerDaoClass(SweeperMessageDao.class);
        registerDaoClass(SweeperSupportDao.class);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public DaoSession newSession() {
        // The Session identity scope makes the session cache loaded entities, so repeated loads of
        // one key return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
}
