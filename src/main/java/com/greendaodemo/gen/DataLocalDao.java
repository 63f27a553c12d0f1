// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// maps DataLocal to table "DATA_LOCAL" and back.
package com.greendaodemo.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.DataLocal;

/**
 * DAO for table "DATA_LOCAL".
 */
public class DataLocalDao extends AbstractDao<DataLocal, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DATA_LOCAL";

    /**
     * Properties of entity DataLocal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 map to bind indexes 1 to 3 and cursor positions offset+0 to offset+2.
         * Column order in createTable must follow them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PhoneNumber = new Property(1, String.class, "phoneNumber", false, "PHONE_NUMBER");
        /**
         * jsonStr is stored as plain TEXT exactly as given. Nothing here parses or checks its
         * content.
         */
        public final static Property JsonStr = new Property(2, String.class, "jsonStr", false, "JSON_STR");
    }

    public DataLocalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing DATA_LOCAL table is left untouched. With false, SQLite raises an
        // error if it already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_LOCAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE_NUMBER\" TEXT," + // 1: phoneNumber
                "\"JSON_STR\" TEXT );"); // 2: jsonStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_LOCAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataLocal entity) {
        // Clearing is needed because the statement is reused. An unbound null field would
        // otherwise carry the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new rowid for the AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Nulls are never bound, so a null phone number or JSON string is stored as SQL NULL,
        // distinct from an empty string.
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(2, phoneNumber);
        }

        String jsonStr = entity.getJsonStr();
        if (jsonStr != null) {
            stmt.bindString(3, jsonStr);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, on a raw Android statement. Both sets of
     * indexes must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DataLocal entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(2, phoneNumber);
        }

        String jsonStr = entity.getJsonStr();
        if (jsonStr != null) {
            stmt.bindString(3, jsonStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the first of this entity's columns in the row. NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DataLocal readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and delegates to the three-argument readEntity to fill it.
        DataLocal entity = new DataLocal();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataLocal entity, int offset) {
        // Every column is nullable, so each read is guarded by isNull and NULL comes back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhoneNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJsonStr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(DataLocal entity, long rowId) {
        // Example: inserting with a null id where SQLite assigns rowid 4 sets the entity's id to 4
        // and returns 4.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DataLocal entity) {
        // Null-safe lookup, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DataLocal entity) {
        // AbstractDao.save uses this check to choose between UPDATE and INSERT. A null entity
        // throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
