// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// the schema (all five tables in every database file), its open helpers and the session factory.
package com.greendaodemo.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This version is passed both to AbstractDaoMaster and to OpenHelper. Raising it makes an
     * existing database file run onUpgrade, which in DevOpenHelper deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Creates one table per registered DAO. A new entity's DAO must be added here, in
        // dropAllTables and in the constructor's registrations.
        WxContactDao.createTable(db, ifNotExists);
        DataLocalDao.createTable(db, ifNotExists);
        BlackListBeanDao.createTable(db, ifNotExists);
        ChatRecordBeanDao.createTable(db, ifNotExists);
        CallRecordBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that are already missing are skipped instead of raising an
        // error.
        WxContactDao.dropTable(db, ifExists);
        DataLocalDao.dropTable(db, ifExists);
        BlackListBeanDao.dropTable(db, ifExists);
        ChatRecordBeanDao.dropTable(db, ifExists);
        CallRecordBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in StandardDatabase, so both constructors end in the same
        // setup.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass adds a DaoConfig to daoConfigMap. newSession hands that map to
        // every DaoSession, which looks up each DAO's config in it.
        registerDaoClass(WxContactDao.class);
        registerDaoClass(DataLocalDao.class);
        registerDaoClass(BlackListBeanDao.class);
        registerDaoClass(ChatRecordBeanDao.class);
        registerDaoClass(CallRecordBeanDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope makes repeated loads of the same key within one session
        // return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses false because onCreate runs only for a new file, where no tables exist yet.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables when the schema version changes. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that missing tables do not abort the upgrade, then
            // rebuilds through onCreate. All stored data is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
