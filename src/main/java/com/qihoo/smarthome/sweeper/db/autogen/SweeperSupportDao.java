/*
 * Stores SweeperSupport records in the SQLite table SWEEPER_SUPPORT through greenDAO: the text key
 * sn plus 16 integer columns. Properties, createTable, both bindValues overloads and both
 * readEntity overloads use one column order. A property's ordinal n is written at SQL parameter
 * n+1 and read at cursor column offset+n. createTable has to run before rows are saved or loaded.
 * The base class writes through bindValues and loads through readKey and readEntity.
 */
package com.qihoo.smarthome.sweeper.db.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.smarthome.sweeper.entity.SweeperSupport;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping between SweeperSupport and the SWEEPER_SUPPORT table, keyed by sn, so writing a
 * device's support again replaces its row.
 */
public class SweeperSupportDao extends AbstractDao<SweeperSupport, String> {
    /**
     * createTable and dropTable spell the table name out again instead of using this constant.
     */
    public static final String TABLENAME = "SWEEPER_SUPPORT";

    /**
     * Ordinals 0 to 16 give 17 columns, and only Sn is flagged as primary key. Every other
     * property is a primitive int; for example, WaterPump has ordinal 16, is bound at parameter 17
     * and is read at offset + 16.
     */
    public static class Properties {
        public static final Property Sn = new Property(0, String.class, "sn", true, "SN");
        public static final Property ArSweep = new Property(1, Integer.TYPE, "arSweep", false, "AR_SWEEP");
        public static final Property MaxBanArea30 = new Property(2, Integer.TYPE, "maxBanArea30", false, "MAX_BAN_AREA30");
        public static final Property MaxMode = new Property(3, Integer.TYPE, "maxMode", false, "MAX_MODE");
        public static final Property Mop = new Property(4, Integer.TYPE, "mop", false, "MOP");
        public static final Property MopBanArea = new Property(5, Integer.TYPE, "mopBanArea", false, "MOP_BAN_AREA");
        public static final Property MultiQuietHours = new Property(6, Integer.TYPE, "multiQuietHours", false, "MULTI_QUIET_HOURS");
        public static final Property RemoteControl = new Property(7, Integer.TYPE, "remoteControl", false, "REMOTE_CONTROL");
        public static final Property RestoreMap = new Property(8, Integer.TYPE, "restoreMap", false, "RESTORE_MAP");
        public static final Property RoomSweep = new Property(9, Integer.TYPE, "roomSweep", false, "ROOM_SWEEP");
        public static final Property SaveMap = new Property(10, Integer.TYPE, "saveMap", false, "SAVE_MAP");
        public static final Property SetRoomAttrib = new Property(11, Integer.TYPE, "setRoomAttrib", false, "SET_ROOM_ATTRIB");
        public static final Property SmartArea = new Property(12, Integer.TYPE, "smartArea", false, "SMART_AREA");
        public static final Property SweepAreaInTimer = new Property(13, Integer.TYPE, "sweepAreaInTimer", false, "SWEEP_AREA_IN_TIMER");
        public static final Property TimedSweepMode = new Property(14, Integer.TYPE, "timedSweepMode", false, "TIMED_SWEEP_MODE");
        public static final Property VirtualWall = new Property(15, Integer.TYPE, "virtualWall", false, "VIRTUAL_WALL");
        public static final Property WaterPump = new Property(16, Integer.TYPE, "waterPump", false, "WATER_PUMP");
    }

    /**
     * The base class keeps the config and session and uses them when it calls the overrides below.
     */
    public SweeperSupportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true this produces CREATE TABLE IF NOT EXISTS "SWEEPER_SUPPORT" (...), so
     * running it when the table already exists has no effect. With false, that case throws.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only SN is TEXT; the 16 other columns are INTEGER NOT NULL because the entity keeps them
        // as primitives that are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SWEEPER_SUPPORT\" (" +
                "\"SN\" TEXT PRIMARY KEY NOT NULL," +
                "\"AR_SWEEP\" INTEGER NOT NULL," +
                "\"MAX_BAN_AREA30\" INTEGER NOT NULL," +
                "\"MAX_MODE\" INTEGER NOT NULL," +
                "\"MOP\" INTEGER NOT NULL," +
                "\"MOP_BAN_AREA\" INTEGER NOT NULL," +
                "\"MULTI_QUIET_HOURS\" INTEGER NOT NULL," +
                "\"REMOTE_CONTROL\" INTEGER NOT NULL," +
                "\"RESTORE_MAP\" INTEGER NOT NULL," +
                "\"ROOM_SWEEP\" INTEGER NOT NULL," +
                "\"SAVE_MAP\" INTEGER NOT NULL," +
                "\"SET_ROOM_ATTRIB\" INTEGER NOT NULL," +
                "\"SMART_AREA\" INTEGER NOT NULL," +
                "\"SWEEP_AREA_IN_TIMER\" INTEGER NOT NULL," +
                "\"TIMED_SWEEP_MODE\" INTEGER NOT NULL," +
                "\"VIRTUAL_WALL\" INTEGER NOT NULL," +
                "\"WATER_PUMP\" INTEGER NOT NULL);");
    }

    /**
     * With ifExists false, dropping a table that is not there raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWEEPER_SUPPORT\"");
    }

    /**
     * Matches the SQLiteStatement overload line for line. Changing one without the other would
     * write different rows depending on which statement type the base class uses.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SweeperSupport entity) {
        // The reset is needed because a null sn skips parameter 1, which would otherwise keep a
        // value from an earlier run of the statement.
        stmt.clearBindings();
        String sn = entity.getSn();
        // When sn is null the key stays NULL, and the NOT NULL primary key makes the insert fail.
        if (sn != null) {
            stmt.bindString(1, sn);
        }
        // From here on every value is a primitive, bound without a check at its ordinal plus one.
        stmt.bindLong(2, entity.getArSweep());
        stmt.bindLong(3, entity.getMaxBanArea30());
        stmt.bindLong(4, entity.getMaxMode());
        stmt.bindLong(5, entity.getMop());
        stmt.bindLong(6, entity.getMopBanArea());
        stmt.bindLong(7, entity.getMultiQuietHours());
        stmt.bindLong(8, entity.getRemoteControl());
        stmt.bindLong(9, entity.getRestoreMap());
        stmt.bindLong(10, entity.getRoomSweep());
        stmt.bindLong(11, entity.getSaveMap());
        stmt.bindLong(12, entity.getSetRoomAttrib());
        stmt.bindLong(13, entity.getSmartArea());
        stmt.bindLong(14, entity.getSweepAreaInTimer());
        stmt.bindLong(15, entity.getTimedSweepMode());
        stmt.bindLong(16, entity.getVirtualWall());
        stmt.bindLong(17, entity.getWaterPump());
    }

    /**
     * The base class calls this overload for a plain Android SQLiteStatement; it uses the same
     * indexes as the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SweeperSupport entity) {
        stmt.clearBindings();
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(1, sn);
        }
        stmt.bindLong(2, entity.getArSweep());
        stmt.bindLong(3, entity.getMaxBanArea30());
        stmt.bindLong(4, entity.getMaxMode());
        stmt.bindLong(5, entity.getMop());
        stmt.bindLong(6, entity.getMopBanArea());
        stmt.bindLong(7, entity.getMultiQuietHours());
        stmt.bindLong(8, entity.getRemoteControl());
        stmt.bindLong(9, entity.getRestoreMap());
        stmt.bindLong(10, entity.getRoomSweep());
        stmt.bindLong(11, entity.getSaveMap());
        stmt.bindLong(12, entity.getSetRoomAttrib());
        stmt.bindLong(13, entity.getSmartArea());
        stmt.bindLong(14, entity.getSweepAreaInTimer());
        stmt.bindLong(15, entity.getTimedSweepMode());
        stmt.bindLong(16, entity.getVirtualWall());
        stmt.bindLong(17, entity.getWaterPump());
    }

    /**
     * The key is the first column of the block, read at offset itself; a NULL value becomes a null
     * key.
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    /**
     * Constructs a new entity from 17 consecutive columns beginning at offset. The arguments are
     * in column order, so they must line up with the SweeperSupport constructor's parameters.
     */
    @Override
    protected SweeperSupport readEntity(Cursor cursor, int offset) {
        return new SweeperSupport(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getInt(offset + 13),
                cursor.getInt(offset + 14),
                cursor.getInt(offset + 15),
                cursor.getInt(offset + 16));
    }

    /**
     * Refreshes an existing entity in place, using the same column-to-field mapping as the
     * constructor version; the two must stay in step.
     */
    @Override
    protected void readEntity(Cursor cursor, SweeperSupport entity, int offset) {
        entity.setSn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setArSweep(cursor.getInt(offset + 1));
        entity.setMaxBanArea30(cursor.getInt(offset + 2));
        entity.setMaxMode(cursor.getInt(offset + 3));
        entity.setMop(cursor.getInt(offset + 4));
        entity.setMopBanArea(cursor.getInt(offset + 5));
        entity.setMultiQuietHours(cursor.getInt(offset + 6));
        entity.setRemoteControl(cursor.getInt(offset + 7));
        entity.setRestoreMap(cursor.getInt(offset + 8));
        entity.setRoomSweep(cursor.getInt(offset + 9));
        entity.setSaveMap(cursor.getInt(offset + 10));
        entity.setSetRoomAttrib(cursor.getInt(offset + 11));
        entity.setSmartArea(cursor.getInt(offset + 12));
        entity.setSweepAreaInTimer(cursor.getInt(offset + 13));
        entity.setTimedSweepMode(cursor.getInt(offset + 14));
        entity.setVirtualWall(cursor.getInt(offset + 15));
        entity.setWaterPump(cursor.getInt(offset + 16));
    }

    /**
     * Returns sn and ignores the SQLite rowid, because the key is the text column rather than the
     * rowid.
     */
    @Override
    protected final String updateKeyAfterInsert(SweeperSupport entity, long rowId) {
        return entity.getSn();
    }

    /**
     * Null-tolerant: a null entity or one with no sn yields null.
     */
    @Override
    public String getKey(SweeperSupport entity) {
        return entity != null ? entity.getSn() : null;
    }

    /**
     * Calls getSn on entity without a null check, so callers must pass a non-null entity.
     */
    @Override
    public boolean hasKey(SweeperSupport entity) {
        return entity.getSn() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
