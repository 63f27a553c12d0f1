// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// maps CallRecordBean to table "CALL_RECORD_BEAN" and back.
package com.greendaodemo.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.CallRecordBean;

/**
 * DAO for table "CALL_RECORD_BEAN".
 */
public class CallRecordBeanDao extends AbstractDao<CallRecordBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CALL_RECORD_BEAN";

    /**
     * Properties of entity CallRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 give bind indexes 1 to 8 and cursor positions offset+0 to offset+7. For
         * example, Calltime has ordinal 4, so it is bound at index 5 and read from offset+4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phonenumber = new Property(1, String.class, "phonenumber", false, "PHONENUMBER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Organization = new Property(3, String.class, "organization", false, "ORGANIZATION");
        /**
         * Calltime, Calltype and Call_secs are Strings, so they are stored as TEXT and compared as
         * text in queries. In text order, "9" sorts after "10".
         */
        public final static Property Calltime = new Property(4, String.class, "calltime", false, "CALLTIME");
        public final static Property Calltype = new Property(5, String.class, "calltype", false, "CALLTYPE");
        public final static Property Mobilearea = new Property(6, String.class, "mobilearea", false, "MOBILEAREA");
        public final static Property Call_secs = new Property(7, String.class, "call_secs", false, "CALL_SECS");
    }

    public CallRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes "CREATE TABLE IF NOT EXISTS ...", and an existing
        // table is left alone. With false, SQLite raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must follow the Property ordinals. Only _id has a constraint;
        // every other column is nullable TEXT, which is why each value is bound and read with a
        // null check.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONENUMBER\" TEXT," + // 1: phonenumber
                "\"NAME\" TEXT," + // 2: name
                "\"ORGANIZATION\" TEXT," + // 3: organization
                "\"CALLTIME\" TEXT," + // 4: calltime
                "\"CALLTYPE\" TEXT," + // 5: calltype
                "\"MOBILEAREA\" TEXT," + // 6: mobilearea
                "\"CALL_SECS\" TEXT );"); // 7: call_secs
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRecordBean entity) {
        // The statement is reused between rows. Without clearing, a null field would keep the
        // previous entity's value instead of becoming SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the AUTOINCREMENT primary key takes a new rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Every text field follows the same pattern: null leaves the slot unbound, which after
        // clearBindings means SQL NULL. So a null phone number and an empty one stay distinct.
        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(2, phonenumber);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(4, organization);
        }

        String calltime = entity.getCalltime();
        if (calltime != null) {
            stmt.bindString(5, calltime);
        }

        String calltype = entity.getCalltype();
        if (calltype != null) {
            stmt.bindString(6, calltype);
        }

        String mobilearea = entity.getMobilearea();
        if (mobilearea != null) {
            stmt.bindString(7, mobilearea);
        }

        String call_secs = entity.getCall_secs();
        if (call_secs != null) {
            stmt.bindString(8, call_secs);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload on a raw Android statement. The indexes 1 to 8 must
     * stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRecordBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(2, phonenumber);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(4, organization);
        }

        String calltime = entity.getCalltime();
        if (calltime != null) {
            stmt.bindString(5, calltime);
        }

        String calltype = entity.getCalltype();
        if (calltype != null) {
            stmt.bindString(6, calltype);
        }

        String mobilearea = entity.getMobilearea();
        if (mobilearea != null) {
            stmt.bindString(7, mobilearea);
        }

        String call_secs = entity.getCall_secs();
        if (call_secs != null) {
            stmt.bindString(8, call_secs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the row. A NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallRecordBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh instance with the no-argument constructor and fills it through the
        // three-argument form. That form can also refill an instance that already exists.
        CallRecordBean entity = new CallRecordBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each TEXT column is checked with isNull, so a NULL value round-trips as null rather than
        // as a string.
        entity.setPhonenumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrganization(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCalltime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCalltype(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobilearea(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCall_secs(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(CallRecordBean entity, long rowId) {
        // Writes the SQLite-assigned rowid into the entity. For example, if rowid 12 is assigned,
        // getId() afterwards returns 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallRecordBean entity) {
        // Null-safe, unlike hasKey, which dereferences entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallRecordBean entity) {
        // AbstractDao.save uses this to choose between update (id present) and insert (id null).
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
