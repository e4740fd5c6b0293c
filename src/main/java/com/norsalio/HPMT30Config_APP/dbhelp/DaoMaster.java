package com.norsalio.HPMT30Config_APP.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the database: knows the schema version, creates and drops every table, and
 * builds DaoSessions over the five DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the underlying database tables of all five DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        childParamsDao.createTable(db, ifNotExists);
        downLoadItemDao.createTable(db, ifNotExists);
        faultHelpDao.createTable(db, ifNotExists);
        modifiParamDao.createTable(db, ifNotExists);
        superParamDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the underlying database tables of all five DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        childParamsDao.dropTable(db, ifExists);
        downLoadItemDao.dropTable(db, ifExists);
        faultHelpDao.dropTable(db, ifExists);
        modifiParamDao.dropTable(db, ifExists);
        superParamDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession clones one config per DAO class from this map, so every DAO must be
        // registered here.
        registerDaoClass(childParamsDao.class);
        registerDaoClass(downLoadItemDao.class);
        registerDaoClass(faultHelpDao.class);
        registerDaoClass(modifiParamDao.class);
        registerDaoClass(superParamDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} when the database file is first created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * On a schema upgrade this drops every table and creates them again, so all rows are lost,
     * including the saved sets in MODIFI_PARAM and DOWN_LOAD_ITEM.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
