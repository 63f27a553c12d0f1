// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// maps WxContact to table "WX_CONTACT" and back.
package com.greendaodemo.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.WxContact;

/**
 * DAO for table "WX_CONTACT".
 */
public class WxContactDao extends AbstractDao<WxContact, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "WX_CONTACT";

    /**
     * Properties of entity WxContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 fix the bind indexes 1 to 3 and the cursor positions offset+0 to
         * offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        /**
         * IsFriend is a primitive int, stored in an INTEGER NOT NULL column and always bound.
         */
        public final static Property IsFriend = new Property(2, int.class, "isFriend", false, "IS_FRIEND");
    }

    public WxContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing WX_CONTACT table is kept. With false, SQLite raises an error if
        // the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WX_CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" TEXT," + // 1: number
                "\"IS_FRIEND\" INTEGER NOT NULL );"); // 2: isFriend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WX_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WxContact entity) {
        // The statement is reused between rows. Clearing makes an unbound null id or number become
        // SQL NULL rather than a leftover value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so the AUTOINCREMENT key assigns a rowid. updateKeyAfterInsert
        // then stores it on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
        // The int is widened to long for bindLong; for example, isFriend 1 binds 1L.
        stmt.bindLong(3, entity.getIsFriend());
    }

    /**
     * Mirrors the DatabaseStatement overload on a raw Android statement, using the same indexes 1
     * to 3.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WxContact entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
        stmt.bindLong(3, entity.getIsFriend());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column. A NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WxContact readEntity(Cursor cursor, int offset) {
        WxContact entity = new WxContact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WxContact entity, int offset) {
        // id and number can be NULL, so they are guarded by isNull. IS_FRIEND is NOT NULL and is
        // read directly with getInt.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsFriend(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WxContact entity, long rowId) {
        // Copies the assigned rowid into the entity. For example, rowid 9 makes getId() return 9.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WxContact entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WxContact entity) {
        // Throws NullPointerException for a null entity. A null id means the contact has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
