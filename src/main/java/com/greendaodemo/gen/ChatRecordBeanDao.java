// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// maps ChatRecordBean to table "CHAT_RECORD_BEAN" and back.
package com.greendaodemo.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.ChatRecordBean;

/**
 * DAO for table "CHAT_RECORD_BEAN".
 */
public class ChatRecordBeanDao extends AbstractDao<ChatRecordBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CHAT_RECORD_BEAN";

    /**
     * Properties of entity ChatRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 map to bind indexes 1 to 7 and cursor positions offset+0 to offset+6.
         * Changing one requires changing createTable, both bindValues overloads and readEntity
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property SerialNumber = new Property(2, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        /**
         * Duration, Help and Important are primitives. Their columns are INTEGER NOT NULL, and
         * they are never left unbound.
         */
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property Help = new Property(5, int.class, "help", false, "HELP");
        public final static Property Important = new Property(6, int.class, "important", false, "IMPORTANT");
    }

    public ChatRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the table is created only when missing. With false, creating it a second time
        // makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"SERIAL_NUMBER\" TEXT," + // 2: serialNumber
                "\"TIME\" TEXT," + // 3: time
                "\"DURATION\" INTEGER NOT NULL," + // 4: duration
                "\"HELP\" INTEGER NOT NULL," + // 5: help
                "\"IMPORTANT\" INTEGER NOT NULL );"); // 6: important
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRecordBean entity) {
        // Clears values left from the previous row, so an unbound null text field becomes SQL
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the rowid. updateKeyAfterInsert then stores
        // it on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(3, serialNumber);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        // Primitives are bound unconditionally. The int fields widen to long for bindLong; for
        // example, help 1 binds 1L.
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getHelp());
        stmt.bindLong(7, entity.getImportant());
    }

    /**
     * Mirrors the DatabaseStatement overload on a raw Android statement, using the same indexes 1
     * to 7.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRecordBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(3, serialNumber);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getHelp());
        stmt.bindLong(7, entity.getImportant());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's first column. A NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatRecordBean readEntity(Cursor cursor, int offset) {
        // Creates an empty instance and lets the three-argument readEntity fill every field.
        ChatRecordBean entity = new ChatRecordBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No isNull checks for the last three columns, because they are NOT NULL. Help and
        // Important are read back with getInt to match their int fields.
        entity.setDuration(cursor.getLong(offset + 4));
        entity.setHelp(cursor.getInt(offset + 5));
        entity.setImportant(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatRecordBean entity, long rowId) {
        // Example: an entity inserted with a null id that receives rowid 3 ends up with id 3, and
        // 3 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatRecordBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatRecordBean entity) {
        // Throws NullPointerException for a null entity. A null id means the row has not been
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
