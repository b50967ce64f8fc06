/*
 * Maps SweeperMessage entities to rows of the SWEEPER_MESSAGE table and back for greenDAO. Column
 * order is shared by the Properties ordinals, the CREATE statement, the bind indexes (ordinal plus
 * one) and the cursor offsets. A new column must therefore go at the same position in all four.
 * The id is the autoincrement key: it stays null on a new entity, is left unbound on insert, and
 * is set from the row id afterwards.
 */
package com.qihoo.smarthome.sweeper.db.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.smarthome.sweeper.entity.SweeperMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SweeperMessageDao extends AbstractDao<SweeperMessage, Long> {
    public static final String TABLENAME = "SWEEPER_MESSAGE";

    public static class Properties {
        /**
         * The first argument is the column ordinal; true marks Id as the primary key, mapped to
         * the _id column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Type = new Property(1, Integer.TYPE, "type", false, "TYPE");
        public static final Property Time = new Property(2, Long.TYPE, "time", false, "TIME");
        public static final Property Code = new Property(3, Integer.TYPE, "code", false, "CODE");
        public static final Property Sn = new Property(4, String.class, "sn", false, "SN");
        public static final Property Msg = new Property(5, String.class, "msg", false, "MSG");
    }

    public SweeperMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("\"SWEEPER_MESSAGE\" (").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,").append("\"TYPE\" INTEGER NOT NULL ,").append("\"TIME\" INTEGER NOT NULL ,").append("\"CODE\" INTEGER NOT NULL ,").append("\"SN\" TEXT,").append("\"MSG\" TEXT);").toString());
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"SWEEPER_MESSAGE\"").toString());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement stmt, SweeperMessage entity) {
        // If the statement is reused, clearing first keeps a skipped parameter from holding the
        // previous entity's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next autoincrement key.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getCode());
        String sn = entity.getSn();
        // A null sn or msg likewise stays NULL, which the TEXT columns allow.
        if (sn != null) {
            stmt.bindString(5, sn);
        }
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(6, msg);
        }
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement stmt, SweeperMessage entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getCode());
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(5, sn);
        }
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(6, msg);
        }
    }

    /**
     * offset is the cursor index of this entity's first column, so offset + 0 holds _id.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    public SweeperMessage readEntity(Cursor cursor, int offset) {
        // Type, time and code are NOT NULL columns and are read without an isNull check. id, sn
        // and msg can be NULL and map to null.
        return new SweeperMessage(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getInt(offset + 1), cursor.getLong(offset + 2), cursor.getInt(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, SweeperMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setType(cursor.getInt(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setCode(cursor.getInt(offset + 3));
        entity.setSn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final Long updateKeyAfterInsert(SweeperMessage entity, long rowId) {
        entity.setId(rowId);
        return Long.valueOf(rowId);
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long getKey(SweeperMessage entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(SweeperMessage entity) {
        return entity.getId() != null;
    }
}
