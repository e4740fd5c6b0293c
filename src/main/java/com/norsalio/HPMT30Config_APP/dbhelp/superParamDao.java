package com.norsalio.HPMT30Config_APP.dbhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the SUPER_PARAM table (parameter groups; DBHelper selects a set by ParamID). The key
 * type is Void, so the table has no primary key. The DAO cannot look up, update or delete a row by
 * key.
 */
public class superParamDao extends AbstractDao<superParam, Void> {

    public static final String TABLENAME = "SUPER_PARAM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property ExplainParam = new Property(1, String.class, "explainParam", false, "EXPLAIN_PARAM");
        public final static Property ArgsParam = new Property(2, String.class, "argsParam", false, "ARGS_PARAM");
        public final static Property ParamID = new Property(3, String.class, "paramID", false, "PARAM_ID");
        public final static Property ImgId = new Property(4, String.class, "imgId", false, "IMG_ID");
    }

    public superParamDao(DaoConfig config) {
        super(config);
    }

    public superParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is a plain INTEGER, not a PRIMARY KEY, so callers may repeat it or leave it null.
        db.execSQL("CREATE TABLE " + constraint + "\"SUPER_PARAM\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"EXPLAIN_PARAM\" TEXT," + // 1: explainParam
                "\"ARGS_PARAM\" TEXT," + // 2: argsParam
                "\"PARAM_ID\" TEXT," + // 3: paramID
                "\"IMG_ID\" TEXT);"); // 4: imgId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPER_PARAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, superParam entity) {
        // Statements are reused between entities, so a null field must not keep the previous
        // entity's value. Bind indexes are the property ordinal plus 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String explainParam = entity.getExplainParam();
        if (explainParam != null) {
            stmt.bindString(2, explainParam);
        }

        String argsParam = entity.getArgsParam();
        if (argsParam != null) {
            stmt.bindString(3, argsParam);
        }

        String paramID = entity.getParamID();
        if (paramID != null) {
            stmt.bindString(4, paramID);
        }

        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(5, imgId);
        }
    }

    /**
     * This mirrors the DatabaseStatement variant above. The two must bind the same columns at the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, superParam entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String explainParam = entity.getExplainParam();
        if (explainParam != null) {
            stmt.bindString(2, explainParam);
        }

        String argsParam = entity.getArgsParam();
        if (argsParam != null) {
            stmt.bindString(3, argsParam);
        }

        String paramID = entity.getParamID();
        if (paramID != null) {
            stmt.bindString(4, paramID);
        }

        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(5, imgId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public superParam readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. A NULL column becomes null.
        superParam entity = new superParam( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // explainParam
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // argsParam
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // paramID
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // imgId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, superParam entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExplainParam(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArgsParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParamID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Void updateKeyAfterInsert(superParam entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(superParam entity) {
        return null;
    }

    @Override
    public boolean hasKey(superParam entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
