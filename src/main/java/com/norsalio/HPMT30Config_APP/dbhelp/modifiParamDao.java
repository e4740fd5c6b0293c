package com.norsalio.HPMT30Config_APP.dbhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the MODIFI_PARAM table (saved parameter values; DBHelper selects a saved set by
 * Downloadtag). The key type is Void, so the table has no primary key. The DAO cannot look up,
 * update or delete a row by key.
 */
public class modifiParamDao extends AbstractDao<modifiParam, Void> {

    public static final String TABLENAME = "MODIFI_PARAM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Contain = new Property(2, String.class, "contain", false, "CONTAIN");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property Downloadtag = new Property(4, String.class, "downloadtag", false, "DOWNLOADTAG");
    }

    public modifiParamDao(DaoConfig config) {
        super(config);
    }

    public modifiParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is a plain INTEGER, not a PRIMARY KEY, so callers may repeat it or leave it null.
        db.execSQL("CREATE TABLE " + constraint + "\"MODIFI_PARAM\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CONTAIN\" TEXT," + // 2: contain
                "\"VALUE\" TEXT," + // 3: value
                "\"DOWNLOADTAG\" TEXT);"); // 4: downloadtag
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODIFI_PARAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, modifiParam entity) {
        // Statements are reused between entities, so a null field must not keep the previous
        // entity's value. Bind indexes are the property ordinal plus 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String contain = entity.getContain();
        if (contain != null) {
            stmt.bindString(3, contain);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }

        String downloadtag = entity.getDownloadtag();
        if (downloadtag != null) {
            stmt.bindString(5, downloadtag);
        }
    }

    /**
     * This mirrors the DatabaseStatement variant above. The two must bind the same columns at the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, modifiParam entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String contain = entity.getContain();
        if (contain != null) {
            stmt.bindString(3, contain);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }

        String downloadtag = entity.getDownloadtag();
        if (downloadtag != null) {
            stmt.bindString(5, downloadtag);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public modifiParam readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. A NULL column becomes null.
        modifiParam entity = new modifiParam( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contain
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // downloadtag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, modifiParam entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContain(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadtag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Void updateKeyAfterInsert(modifiParam entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(modifiParam entity) {
        return null;
    }

    @Override
    public boolean hasKey(modifiParam entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
