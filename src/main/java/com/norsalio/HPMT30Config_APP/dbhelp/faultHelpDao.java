/*
 * Converts faultHelp objects to and from rows of the FAULT_HELP table for greenDAO. DaoMaster
 * calls the static createTable and dropTable when the database is built or rebuilt. Inserts go
 * through bindValues, which writes each field into a prepared statement. Queries come back through
 * readEntity, which turns one cursor row into a faultHelp. The key methods return null or false,
 * so no row is ever tied to an entity object by key.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the FAULT_HELP table (fault help texts). The key type is Void, so the table has no
 * primary key. The DAO cannot look up, update or delete a row by key.
 */
public class faultHelpDao extends AbstractDao<faultHelp, Void> {

    /**
     * Must match the quoted name that createTable and dropTable write out literally.
     */
    public static final String TABLENAME = "FAULT_HELP";

    /**
     * Each ordinal is the column's position: readEntity reads at offset plus the ordinal, and
     * bindValues binds at the ordinal plus 1. The columnName is what query conditions use.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Reason = new Property(3, String.class, "reason", false, "REASON");
        public final static Property Solution = new Property(4, String.class, "solution", false, "SOLUTION");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
    }

    public faultHelpDao(DaoConfig config) {
        super(config);
    }

    public faultHelpDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on an existing table does nothing. OpenHelper.onCreate
        // passes false, so there SQLite reports an error if FAULT_HELP already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is a plain INTEGER, not a PRIMARY KEY, so callers may repeat it or leave it null.
        db.execSQL("CREATE TABLE " + constraint + "\"FAULT_HELP\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"NAME\" TEXT," + // 2: name
                "\"REASON\" TEXT," + // 3: reason
                "\"SOLUTION\" TEXT," + // 4: solution
                "\"TYPE\" TEXT);"); // 5: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper passes true during an upgrade, so a table that is already gone is not an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAULT_HELP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, faultHelp entity) {
        // Statements are reused between entities, so a null field must not keep the previous
        // entity's value. Bind indexes are the property ordinal plus 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // For example, an entity with a null id and code "E01" leaves index 1 unbound, which
            // stores NULL, and binds "E01" at index 2.
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(4, reason);
        }

        String solution = entity.getSolution();
        if (solution != null) {
            stmt.bindString(5, solution);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
    }

    /**
     * Same binding for a plain SQLiteStatement; both overloads must change together when a column
     * is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, faultHelp entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(4, reason);
        }

        String solution = entity.getSolution();
        if (solution != null) {
            stmt.bindString(5, solution);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public faultHelp readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. A NULL column becomes null.
        faultHelp entity = new faultHelp( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // reason
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // solution
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // type
        );
        // A new object is built for every row. The overload below fills an existing object
        // instead.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, faultHelp entity, int offset) {
        // The offset is where this table's columns start in the cursor row; for a plain query on
        // FAULT_HELP it is 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSolution(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Void updateKeyAfterInsert(faultHelp entity, long rowId) {
        // No key column exists, so the row id SQLite returns after an insert is dropped and never
        // written into the entity's id.
        return null;
    }

    @Override
    public Void getKey(faultHelp entity) {
        return null;
    }

    @Override
    public boolean hasKey(faultHelp entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
