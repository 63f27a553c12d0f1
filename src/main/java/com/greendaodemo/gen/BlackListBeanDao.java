// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// maps BlackListBean to table "BLACK_LIST_BEAN" and back.
package com.greendaodemo.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.BlackListBean;

/**
 * DAO for table "BLACK_LIST_BEAN".
 */
public class BlackListBeanDao extends AbstractDao<BlackListBean, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable. The runtime's DaoConfig reads
     * this constant to build its SQL for this DAO.
     */
    public static final String TABLENAME = "BLACK_LIST_BEAN";

    /**
     * Properties of entity BlackListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal. It fixes the column's position in CREATE
         * TABLE, its bind index (ordinal plus one) and its cursor offset, so Id, BlackListId and
         * Phonenumber use bind slots 1, 2 and 3. Id is the primary key and maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so the column is declared NOT NULL and the value is bound and read
         * without any null check.
         */
        public final static Property BlackListId = new Property(1, long.class, "blackListId", false, "BLACK_LIST_ID");
        public final static Property Phonenumber = new Property(2, String.class, "phonenumber", false, "PHONENUMBER");
    }

    public BlackListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLACK_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BLACK_LIST_ID\" INTEGER NOT NULL," + // 1: blackListId
                "\"PHONENUMBER\" TEXT );"); // 2: phonenumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLACK_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackListBean entity) {
        // The statement is reused across inserts. Clearing first turns a null id or phone number,
        // left unbound below, into SQL NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next rowid. updateKeyAfterInsert then
        // copies that rowid back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBlackListId());

        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(3, phonenumber);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but on a raw Android statement.
     * Both overloads must change together when a column is added or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackListBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBlackListId());

        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(3, phonenumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which lets other columns come
        // before them. A NULL key reads back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BlackListBean readEntity(Cursor cursor, int offset) {
        BlackListBean entity = new BlackListBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlackListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check, because the column is NOT NULL.
        entity.setBlackListId(cursor.getLong(offset + 1));
        entity.setPhonenumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(BlackListBean entity, long rowId) {
        // Example: an entity is inserted with a null id and SQLite assigns rowid 7. Its id becomes
        // 7, and 7 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlackListBean entity) {
        // Returns null for a null entity. hasKey has no such check and throws NullPointerException
        // on null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackListBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
