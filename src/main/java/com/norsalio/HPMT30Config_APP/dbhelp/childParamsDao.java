/*
 * Maps childParams objects to and from the CHILD_PARAMS table for greenDAO. Properties fixes each
 * field's ordinal and column name, and createTable and dropTable issue the DDL. The two bindValues
 * overloads write an entity into a prepared statement, and the two readEntity overloads rebuild
 * one from a cursor row. The key type is Void and every key method returns null or false, so ID is
 * just a nullable INTEGER column, not a primary key. Column positions must agree across
 * Properties, the CREATE statement, the bind indexes and the cursor offsets.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class childParamsDao extends AbstractDao<childParams, Void> {

    public static final String TABLENAME = "CHILD_PARAMS";

    /**
     * Ordinals 0 to 7 equal the offsets added in readEntity. The false fourth argument marks each
     * property as not being a primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property DefaultParam = new Property(1, String.class, "defaultParam", false, "DEFAULT_PARAM");
        public final static Property RageParam = new Property(2, String.class, "rageParam", false, "RAGE_PARAM");
        public final static Property RageExplainParam = new Property(3, String.class, "rageExplainParam", false, "RAGE_EXPLAIN_PARAM");
        public final static Property UnitParam = new Property(4, String.class, "unitParam", false, "UNIT_PARAM");
        public final static Property ExplainParam = new Property(5, String.class, "explainParam", false, "EXPLAIN_PARAM");
        public final static Property ArgsParam = new Property(6, String.class, "argsParam", false, "ARGS_PARAM");
        public final static Property ParamID = new Property(7, String.class, "paramID", false, "PARAM_ID");
    }

    /**
     * This constructor takes a config alone and builds a DAO without a session. DaoSession uses
     * the two-argument form.
     */
    public childParamsDao(DaoConfig config) {
        super(config);
    }

    public childParamsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "CHILD_PARAMS"
        // (...), so it does nothing when the table already exists. With false, a second call
        // raises an SQL error from execSQL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column has a PRIMARY KEY, UNIQUE or NOT NULL constraint, so duplicate or null IDs and
        // null strings are all stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILD_PARAMS\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"DEFAULT_PARAM\" TEXT," + // 1: defaultParam
                "\"RAGE_PARAM\" TEXT," + // 2: rageParam
                "\"RAGE_EXPLAIN_PARAM\" TEXT," + // 3: rageExplainParam
                "\"UNIT_PARAM\" TEXT," + // 4: unitParam
                "\"EXPLAIN_PARAM\" TEXT," + // 5: explainParam
                "\"ARGS_PARAM\" TEXT," + // 6: argsParam
                "\"PARAM_ID\" TEXT);"); // 7: paramID
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD_PARAMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, childParams entity) {
        // All parameters are reset to NULL first, because null fields below are skipped rather
        // than bound. A reused statement would otherwise keep the previous entity's value in that
        // slot. Bind indexes are one-based, so ordinal n binds at n + 1; for example, paramID at
        // ordinal 7 binds at 8.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String defaultParam = entity.getDefaultParam();
        if (defaultParam != null) {
            stmt.bindString(2, defaultParam);
        }

        String rageParam = entity.getRageParam();
        if (rageParam != null) {
            stmt.bindString(3, rageParam);
        }

        String rageExplainParam = entity.getRageExplainParam();
        if (rageExplainParam != null) {
            stmt.bindString(4, rageExplainParam);
        }

        String unitParam = entity.getUnitParam();
        if (unitParam != null) {
            stmt.bindString(5, unitParam);
        }

        String explainParam = entity.getExplainParam();
        if (explainParam != null) {
            stmt.bindString(6, explainParam);
        }

        String argsParam = entity.getArgsParam();
        if (argsParam != null) {
            stmt.bindString(7, argsParam);
        }

        String paramID = entity.getParamID();
        if (paramID != null) {
            stmt.bindString(8, paramID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, childParams entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement.
        // Any column change must be made in both overloads.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String defaultParam = entity.getDefaultParam();
        if (defaultParam != null) {
            stmt.bindString(2, defaultParam);
        }

        String rageParam = entity.getRageParam();
        if (rageParam != null) {
            stmt.bindString(3, rageParam);
        }

        String rageExplainParam = entity.getRageExplainParam();
        if (rageExplainParam != null) {
            stmt.bindString(4, rageExplainParam);
        }

        String unitParam = entity.getUnitParam();
        if (unitParam != null) {
            stmt.bindString(5, unitParam);
        }

        String explainParam = entity.getExplainParam();
        if (explainParam != null) {
            stmt.bindString(6, explainParam);
        }

        String argsParam = entity.getArgsParam();
        if (argsParam != null) {
            stmt.bindString(7, argsParam);
        }

        String paramID = entity.getParamID();
        if (paramID != null) {
            stmt.bindString(8, paramID);
        }
    }

    /**
     * The table has no key, so reading a key from a row yields null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public childParams readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the entity's first column; with offset 3, id is read from
        // column 3 and paramID from column 10. Each column is checked with isNull first, so an SQL
        // NULL id becomes a null Long instead of the 0 that getLong returns.
        childParams entity = new childParams( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // defaultParam
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rageParam
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rageExplainParam
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unitParam
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // explainParam
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // argsParam
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // paramID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, childParams entity, int offset) {
        // Refills an existing object in place using the same offsets. isClick is not touched, so
        // it keeps whatever value the object already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDefaultParam(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRageParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRageExplainParam(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnitParam(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExplainParam(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArgsParam(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParamID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Void updateKeyAfterInsert(childParams entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(childParams entity) {
        return null;
    }

    @Override
    public boolean hasKey(childParams entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
