/*
 * Stores Sweeper objects in the SQLite table SWEEPER through greenDAO, using the text sn column as
 * primary key instead of the rowid. Properties, createTable, both bindValues overloads and both
 * readEntity overloads share one 39-column order. A property's ordinal n is written at SQL
 * parameter n+1 and read at cursor column offset+n. createTable has to run before any row is saved
 * or loaded. The greenDAO base class calls bindValues to write, readKey and readEntity to load,
 * and the key methods to track identity.
 */
package com.qihoo.smarthome.sweeper.db.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.smarthome.sweeper.entity.Sweeper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping between Sweeper and the SWEEPER table, keyed by sn.
 */
public class SweeperDao extends AbstractDao<Sweeper, String> {
    /**
     * createTable and dropTable write the table name out again instead of using this constant, so
     * a rename means changing all three.
     */
    public static final String TABLENAME = "SWEEPER";

    /**
     * Each Property's first argument is its ordinal, which is the SQL parameter index minus one in
     * bindValues and the cursor column minus offset in readEntity. For example, PosX has ordinal
     * 35, is bound at parameter 36 and is read at offset + 35. Only Sn passes true, which marks it
     * as the primary key.
     */
    public static class Properties {
        public static final Property Sn = new Property(0, String.class, "sn", true, "SN");
        public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property Role = new Property(2, Integer.TYPE, "role", false, "ROLE");
        public static final Property Online = new Property(3, Integer.TYPE, "online", false, "ONLINE");
        public static final Property OwnerQid = new Property(4, String.class, "ownerQid", false, "OWNER_QID");
        public static final Property OwnerImage = new Property(5, String.class, "ownerImage", false, "OWNER_IMAGE");
        public static final Property OwnerNickName = new Property(6, String.class, "ownerNickName", false, "OWNER_NICK_NAME");
        public static final Property Model = new Property(7, String.class, "model", false, "MODEL");
        public static final Property Icon = new Property(8, String.class, "icon", false, "ICON");
        public static final Property FirmwareVersion = new Property(9, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public static final Property FirmwareVersionCode = new Property(10, Integer.TYPE, "firmwareVersionCode", false, "FIRMWARE_VERSION_CODE");
        public static final Property State = new Property(11, Integer.TYPE, "state", false, "STATE");
        public static final Property SubState = new Property(12, Integer.TYPE, "subState", false, "SUB_STATE");
        public static final Property LastSubState = new Property(13, Integer.TYPE, "lastSubState", false, "LAST_SUB_STATE");
        public static final Property SweepMode = new Property(14, Integer.TYPE, "sweepMode", false, "SWEEP_MODE");
        public static final Property BatteryUse = new Property(15, Integer.TYPE, "batteryUse", false, "BATTERY_USE");
        public static final Property Area = new Property(16, Integer.TYPE, "area", false, "AREA");
        public static final Property Time = new Property(17, Integer.TYPE, "time", false, "TIME");
        public static final Property AllArea = new Property(18, Integer.TYPE, "allArea", false, "ALL_AREA");
        public static final Property AllTime = new Property(19, Integer.TYPE, "allTime", false, "ALL_TIME");
        public static final Property Vol = new Property(20, Integer.TYPE, "vol", false, "VOL");
        public static final Property Led = new Property(21, Integer.TYPE, "led", false, "LED");
        public static final Property AutoBoost = new Property(22, Integer.TYPE, "autoBoost", false, "AUTO_BOOST");
        public static final Property Water = new Property(23, Integer.TYPE, "water", false, "WATER");
        public static final Property Soft = new Property(24, Integer.TYPE, "soft", false, "SOFT");
        public static final Property Reliable = new Property(25, Integer.TYPE, "reliable", false, "RELIABLE");
        public static final Property MopStatus = new Property(26, Integer.TYPE, "mopStatus", false, "MOP_STATUS");
        public static final Property TimerStatus = new Property(27, Integer.TYPE, "timerStatus", false, "TIMER_STATUS");
        public static final Property ShowSmartArea = new Property(28, Integer.TYPE, "showSmartArea", false, "SHOW_SMART_AREA");
        public static final Property PointCleanCount = new Property(29, Integer.TYPE, "pointCleanCount", false, "POINT_CLEAN_COUNT");
        public static final Property PointCleanStyle = new Property(30, Integer.TYPE, "pointCleanStyle", false, "POINT_CLEAN_STYLE");
        public static final Property ShipPowerSwitch = new Property(31, Integer.TYPE, "shipPowerSwitch", false, "SHIP_POWER_SWITCH");
        public static final Property FirmwareUpdating = new Property(32, Integer.TYPE, "firmwareUpdating", false, "FIRMWARE_UPDATING");
        /**
         * CreateTime and BindTime are the only Long.TYPE properties, so they are bound and read as
         * long. The other numeric columns are ints that bindLong widens.
         */
        public static final Property CreateTime = new Property(33, Long.TYPE, "createTime", false, "CREATE_TIME");
        public static final Property BindTime = new Property(34, Long.TYPE, "bindTime", false, "BIND_TIME");
        public static final Property PosX = new Property(35, Integer.TYPE, "posX", false, "POS_X");
        public static final Property PosY = new Property(36, Integer.TYPE, "posY", false, "POS_Y");
        public static final Property MsgSwitch = new Property(37, Integer.TYPE, "msgSwitch", false, "MSG_SWITCH");
        /**
         * Error has the last ordinal, 38, so the table has 39 columns and bindValues stops at
         * parameter 39.
         */
        public static final Property Error = new Property(38, Integer.TYPE, "error", false, "ERROR");
    }

    /**
     * The config and session go to the greenDAO base class, which calls the overrides below when
     * loading and saving.
     */
    public SweeperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Builds one CREATE statement with the 39 columns in ordinal order. With ifNotExists true it
     * yields CREATE TABLE IF NOT EXISTS "SWEEPER" (...), so repeating the call on an existing
     * database does nothing instead of throwing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in the prefix keeps the keyword apart from the quoted table name that
        // follows it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns other than SN allow NULL, which matches the null checks in bindValues.
        // Every numeric column is NOT NULL because the entity stores primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"SWEEPER\" (" +
                "\"SN\" TEXT PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"ROLE\" INTEGER NOT NULL," +
                "\"ONLINE\" INTEGER NOT NULL," +
                "\"OWNER_QID\" TEXT," +
                "\"OWNER_IMAGE\" TEXT," +
                "\"OWNER_NICK_NAME\" TEXT," +
                "\"MODEL\" TEXT," +
                "\"ICON\" TEXT," +
                "\"FIRMWARE_VERSION\" TEXT," +
                "\"FIRMWARE_VERSION_CODE\" INTEGER NOT NULL," +
                "\"STATE\" INTEGER NOT NULL," +
                "\"SUB_STATE\" INTEGER NOT NULL," +
                "\"LAST_SUB_STATE\" INTEGER NOT NULL," +
                "\"SWEEP_MODE\" INTEGER NOT NULL," +
                "\"BATTERY_USE\" INTEGER NOT NULL," +
                "\"AREA\" INTEGER NOT NULL," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"ALL_AREA\" INTEGER NOT NULL," +
                "\"ALL_TIME\" INTEGER NOT NULL," +
                "\"VOL\" INTEGER NOT NULL," +
                "\"LED\" INTEGER NOT NULL," +
                "\"AUTO_BOOST\" INTEGER NOT NULL," +
                "\"WATER\" INTEGER NOT NULL," +
                "\"SOFT\" INTEGER NOT NULL," +
                "\"RELIABLE\" INTEGER NOT NULL," +
                "\"MOP_STATUS\" INTEGER NOT NULL," +
                "\"TIMER_STATUS\" INTEGER NOT NULL," +
                "\"SHOW_SMART_AREA\" INTEGER NOT NULL," +
                "\"POINT_CLEAN_COUNT\" INTEGER NOT NULL," +
                "\"POINT_CLEAN_STYLE\" INTEGER NOT NULL," +
                "\"SHIP_POWER_SWITCH\" INTEGER NOT NULL," +
                "\"FIRMWARE_UPDATING\" INTEGER NOT NULL," +
                "\"CREATE_TIME\" INTEGER NOT NULL," +
                "\"BIND_TIME\" INTEGER NOT NULL," +
                "\"POS_X\" INTEGER NOT NULL," +
                "\"POS_Y\" INTEGER NOT NULL," +
                "\"MSG_SWITCH\" INTEGER NOT NULL," +
                "\"ERROR\" INTEGER NOT NULL);");
    }

    /**
     * With ifExists true, dropping a missing table succeeds; with false, SQLite raises an error
     * when SWEEPER is absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWEEPER\"");
    }

    /**
     * Fills a prepared statement through greenDAO's Database wrapper. Its body is identical to the
     * SQLiteStatement overload, so both must change together if a column is added or moved.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Sweeper entity) {
        // A prepared statement can be run again, and a null string field is simply not bound.
        // Without this reset, that parameter would keep the previous entity's value instead of
        // being NULL.
        stmt.clearBindings();
        String sn = entity.getSn();
        // A null sn leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (sn != null) {
            stmt.bindString(1, sn);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // Primitive getters cannot return null, so they are bound without checks. Role goes to
        // parameter 3 because its ordinal is 2.
        stmt.bindLong(3, entity.getRole());
        stmt.bindLong(4, entity.getOnline());
        String ownerQid = entity.getOwnerQid();
        if (ownerQid != null) {
            stmt.bindString(5, ownerQid);
        }
        String ownerImage = entity.getOwnerImage();
        if (ownerImage != null) {
            stmt.bindString(6, ownerImage);
        }
        String ownerNickName = entity.getOwnerNickName();
        if (ownerNickName != null) {
            stmt.bindString(7, ownerNickName);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(8, model);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(10, firmwareVersion);
        }
        // Parameters 11 through 39 are all primitive columns, so from here on no value is skipped.
        stmt.bindLong(11, entity.getFirmwareVersionCode());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getSubState());
        stmt.bindLong(14, entity.getLastSubState());
        stmt.bindLong(15, entity.getSweepMode());
        stmt.bindLong(16, entity.getBatteryUse());
        stmt.bindLong(17, entity.getArea());
        stmt.bindLong(18, entity.getTime());
        stmt.bindLong(19, entity.getAllArea());
        stmt.bindLong(20, entity.getAllTime());
        stmt.bindLong(21, entity.getVol());
        stmt.bindLong(22, entity.getLed());
        stmt.bindLong(23, entity.getAutoBoost());
        stmt.bindLong(24, entity.getWater());
        stmt.bindLong(25, entity.getSoft());
        stmt.bindLong(26, entity.getReliable());
        stmt.bindLong(27, entity.getMopStatus());
        stmt.bindLong(28, entity.getTimerStatus());
        stmt.bindLong(29, entity.getShowSmartArea());
        stmt.bindLong(30, entity.getPointCleanCount());
        stmt.bindLong(31, entity.getPointCleanStyle());
        stmt.bindLong(32, entity.getShipPowerSwitch());
        stmt.bindLong(33, entity.getFirmwareUpdating());
        // createTime and bindTime are long values bound as they are; the int getters above are
        // widened to long by bindLong.
        stmt.bindLong(34, entity.getCreateTime());
        stmt.bindLong(35, entity.getBindTime());
        stmt.bindLong(36, entity.getPosX());
        stmt.bindLong(37, entity.getPosY());
        stmt.bindLong(38, entity.getMsgSwitch());
        stmt.bindLong(39, entity.getError());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * base class decides which overload to call, so the two must write identical rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Sweeper entity) {
        stmt.clearBindings();
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(1, sn);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getRole());
        stmt.bindLong(4, entity.getOnline());
        String ownerQid = entity.getOwnerQid();
        if (ownerQid != null) {
            stmt.bindString(5, ownerQid);
        }
        String ownerImage = entity.getOwnerImage();
        if (ownerImage != null) {
            stmt.bindString(6, ownerImage);
        }
        String ownerNickName = entity.getOwnerNickName();
        if (ownerNickName != null) {
            stmt.bindString(7, ownerNickName);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(8, model);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(10, firmwareVersion);
        }
        stmt.bindLong(11, entity.getFirmwareVersionCode());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getSubState());
        stmt.bindLong(14, entity.getLastSubState());
        stmt.bindLong(15, entity.getSweepMode());
        stmt.bindLong(16, entity.getBatteryUse());
        stmt.bindLong(17, entity.getArea());
        stmt.bindLong(18, entity.getTime());
        stmt.bindLong(19, entity.getAllArea());
        stmt.bindLong(20, entity.getAllTime());
        stmt.bindLong(21, entity.getVol());
        stmt.bindLong(22, entity.getLed());
        stmt.bindLong(23, entity.getAutoBoost());
        stmt.bindLong(24, entity.getWater());
        stmt.bindLong(25, entity.getSoft());
        stmt.bindLong(26, entity.getReliable());
        stmt.bindLong(27, entity.getMopStatus());
        stmt.bindLong(28, entity.getTimerStatus());
        stmt.bindLong(29, entity.getShowSmartArea());
        stmt.bindLong(30, entity.getPointCleanCount());
        stmt.bindLong(31, entity.getPointCleanStyle());
        stmt.bindLong(32, entity.getShipPowerSwitch());
        stmt.bindLong(33, entity.getFirmwareUpdating());
        stmt.bindLong(34, entity.getCreateTime());
        stmt.bindLong(35, entity.getBindTime());
        stmt.bindLong(36, entity.getPosX());
        stmt.bindLong(37, entity.getPosY());
        stmt.bindLong(38, entity.getMsgSwitch());
        stmt.bindLong(39, entity.getError());
    }

    /**
     * The key is the first column of this entity's block, so it is read at offset itself; a NULL
     * SN gives a null key.
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    /**
     * Builds a new Sweeper from 39 consecutive columns starting at offset, so the row can be read
     * even when other columns come before it. Text columns map NULL to null, and numeric columns
     * are read directly.
     */
    @Override
    protected Sweeper readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order, so the Sweeper constructor's parameter order has
        // to match. Columns 33 and 34 use getLong because their properties are long.
        return new Sweeper(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getInt(offset + 13),
                cursor.getInt(offset + 14),
                cursor.getInt(offset + 15),
                cursor.getInt(offset + 16),
                cursor.getInt(offset + 17),
                cursor.getInt(offset + 18),
                cursor.getInt(offset + 19),
                cursor.getInt(offset + 20),
                cursor.getInt(offset + 21),
                cursor.getInt(offset + 22),
                cursor.getInt(offset + 23),
                cursor.getInt(offset + 24),
                cursor.getInt(offset + 25),
                cursor.getInt(offset + 26),
                cursor.getInt(offset + 27),
                cursor.getInt(offset + 28),
                cursor.getInt(offset + 29),
                cursor.getInt(offset + 30),
                cursor.getInt(offset + 31),
                cursor.getInt(offset + 32),
                cursor.getLong(offset + 33),
                cursor.getLong(offset + 34),
                cursor.getInt(offset + 35),
                cursor.getInt(offset + 36),
                cursor.getInt(offset + 37),
                cursor.getInt(offset + 38));
    }

    /**
     * Overwrites the field of each column on an existing Sweeper instead of creating a new one. It
     * must stay in step with the constructor version above.
     */
    @Override
    protected void readEntity(Cursor cursor, Sweeper entity, int offset) {
        // Offsets here are the Properties ordinals, so adding a column means adding a matching
        // setter call at its ordinal.
        entity.setSn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.getInt(offset + 2));
        entity.setOnline(cursor.getInt(offset + 3));
        entity.setOwnerQid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwnerImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnerNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirmwareVersion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFirmwareVersionCode(cursor.getInt(offset + 10));
        entity.setState(cursor.getInt(offset + 11));
        entity.setSubState(cursor.getInt(offset + 12));
        entity.setLastSubState(cursor.getInt(offset + 13));
        entity.setSweepMode(cursor.getInt(offset + 14));
        entity.setBatteryUse(cursor.getInt(offset + 15));
        entity.setArea(cursor.getInt(offset + 16));
        entity.setTime(cursor.getInt(offset + 17));
        entity.setAllArea(cursor.getInt(offset + 18));
        entity.setAllTime(cursor.getInt(offset + 19));
        entity.setVol(cursor.getInt(offset + 20));
        entity.setLed(cursor.getInt(offset + 21));
        entity.setAutoBoost(cursor.getInt(offset + 22));
        entity.setWater(cursor.getInt(offset + 23));
        entity.setSoft(cursor.getInt(offset + 24));
        entity.setReliable(cursor.getInt(offset + 25));
        entity.setMopStatus(cursor.getInt(offset + 26));
        entity.setTimerStatus(cursor.getInt(offset + 27));
        entity.setShowSmartArea(cursor.getInt(offset + 28));
        entity.setPointCleanCount(cursor.getInt(offset + 29));
        entity.setPointCleanStyle(cursor.getInt(offset + 30));
        entity.setShipPowerSwitch(cursor.getInt(offset + 31));
        entity.setFirmwareUpdating(cursor.getInt(offset + 32));
        // The two time columns use getLong, matching their Long.TYPE properties.
        entity.setCreateTime(cursor.getLong(offset + 33));
        entity.setBindTime(cursor.getLong(offset + 34));
        entity.setPosX(cursor.getInt(offset + 35));
        entity.setPosY(cursor.getInt(offset + 36));
        entity.setMsgSwitch(cursor.getInt(offset + 37));
        entity.setError(cursor.getInt(offset + 38));
    }

    /**
     * The rowid that SQLite returns is ignored because the key is the text sn already on the
     * entity, so inserting never changes the entity's key.
     */
    @Override
    protected final String updateKeyAfterInsert(Sweeper entity, long rowId) {
        return entity.getSn();
    }

    /**
     * Returns null both for a null entity and for one without an sn.
     */
    @Override
    public String getKey(Sweeper entity) {
        return entity != null ? entity.getSn() : null;
    }

    /**
     * Reports whether the entity has an sn. Unlike getKey, it calls entity.getSn() directly, so
     * the entity must not be null.
     */
    @Override
    public boolean hasKey(Sweeper entity) {
        return entity.getSn() != null;
    }

    /**
     * The value is true in every case. Sweeper has a setter for each column, and the in-place
     * readEntity overload relies on those setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
