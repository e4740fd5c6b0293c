package com.norsalio.HPMT30Config_APP.dbhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the DOWN_LOAD_ITEM table (saved parameter sets; DBHelper selects one by DwTag). The key
 * type is Void, so the table has no primary key. The DAO cannot look up, update or delete a row by
 * key.
 */
public class downLoadItemDao extends AbstractDao<downLoadItem, Void> {

    public static final String TABLENAME = "DOWN_LOAD_ITEM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property DownName = new Property(1, String.class, "downName", false, "DOWN_NAME");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
        public final static Property Times = new Property(3, String.class, "times", false, "TIMES");
        public final static Property DwTag = new Property(4, String.class, "dwTag", false, "DW_TAG");
    }

    public downLoadItemDao(DaoConfig config) {
        super(config);
    }

    public downLoadItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is a plain INTEGER, not a PRIMARY KEY, so callers may repeat it or leave it null.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_LOAD_ITEM\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"DOWN_NAME\" TEXT," + // 1: downName
                "\"DATE\" TEXT," + // 2: date
                "\"TIMES\" TEXT," + // 3: times
                "\"DW_TAG\" TEXT);"); // 4: dwTag
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_LOAD_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, downLoadItem entity) {
        // Statements are reused between entities, so a null field must not keep the previous
        // entity's value. Bind indexes are the property ordinal plus 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String downName = entity.getDownName();
        if (downName != null) {
            stmt.bindString(2, downName);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }

        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(4, times);
        }

        String dwTag = entity.getDwTag();
        if (dwTag != null) {
            stmt.bindString(5, dwTag);
        }
    }

    /**
     * This mirrors the DatabaseStatement variant above. The two must bind the same columns at the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, downLoadItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String downName = entity.getDownName();
        if (downName != null) {
            stmt.bindString(2, downName);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }

        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(4, times);
        }

        String dwTag = entity.getDwTag();
        if (dwTag != null) {
            stmt.bindString(5, dwTag);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public downLoadItem readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. A NULL column becomes null.
        downLoadItem entity = new downLoadItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // times
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // dwTag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, downLoadItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDwTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Void updateKeyAfterInsert(downLoadItem entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(downLoadItem entity) {
        return null;
    }

    @Override
    public boolean hasKey(downLoadItem entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
