/*
 * Maps AccountSetting objects to rows of one SQLite table through greenDAO. Properties fixes each
 * field's column position, the bindValues overloads write fields into statement slots 1 to 4 in
 * that order, and the readEntity overloads read them back from the same positions, so all three
 * must change together. createTableNamed builds the table plus a unique index, and it can rename
 * the table for all later callers through the shared static TABLENAME. queryByUserId reuses one
 * compiled query across threads, and the nested Callable tasks run raw SQL against the same
 * database.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountSetting;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import android.content.ContentValues;
import java.util.concurrent.Callable;

public class AccountSettingDao extends AbstractDao<AccountSetting, Long> {


    /**
     * Shared by every instance; createTableNamed can overwrite it and createIndexSql reads it, so
     * the index follows the last name set.
     */
    public static String TABLENAME = "ACCOUNT_SETTING";

    /**
 * Properties of entity AccountSetting.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
    public static class Properties {
        /**
         * The ordinal equals the cursor column read in readEntity and is one less than the bind
         * slot in bindValues; Id alone is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemKey = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
    }

    public Query<AccountSetting> userIdQuery;

    public AccountSettingDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys sys) {
        super(config, sys);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    @SuppressWarnings("SameParameterValue")
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * TABLENAME is set first because createIndexSql reads it instead of taking the name as a
     * parameter; an empty tableName leaves it unchanged. The table is created before its index,
     * which needs the table to exist.
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = createTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

        sql = createIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * The index name embeds the table name because SQLite index names must be unique per database;
     * with ACCOUNT_SETTING and constraint true the name is
     * IDX_ACCOUNT_SETTING_ITEM_KEY_USER_ID_ACCOUNT_SETTING. An insert that repeats a key and user
     * pair fails, though SQLite counts NULLs as distinct in a unique index.
     */
    public static String createIndexSql(boolean constraint) {
        return "CREATE UNIQUE INDEX " + ((constraint) ? "IF NOT EXISTS " : "") + "[IDX_ACCOUNT_SETTING_ITEM_KEY_USER_ID_" + TABLENAME + "] ON [" + TABLENAME + "] (\"ITEM_KEY\",\"USER_ID\");";
    }

    public static String createTableSql(boolean constraint, String tableName) {
        return "CREATE TABLE " + ((constraint) ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_KEY\" TEXT," + // 1: itemKey
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"ITEM_VALUE\" TEXT);";
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, AccountSetting entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Every slot is reset to NULL first, so a null field skipped below is stored as NULL
        // rather than as a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite chooses the AUTOINCREMENT key; updateKeyAfterInsert then
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, AccountSetting entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AccountSetting readEntity(Cursor cursor, int offset) {
        // Column offset+i feeds constructor argument i, so with offset 4 in a joined cursor
        // itemKey comes from column 5; a SQL NULL becomes a null field, not 0.
        AccountSetting entity = new AccountSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemKey
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // itemValue
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AccountSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AccountSetting entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowid is the _id value, so after this call hasKey returns
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AccountSetting entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AccountSetting entity) {
        return entity.getId() != null;
    }
    
    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the settings stored for the given user; the query is built once and reused. */
    public List<AccountSetting> queryByUserId(Long userId) {
        // The lock only guards the one-time build, so two threads cannot both assign userIdQuery;
        // the null given to eq is a placeholder that setParameter replaces.
        synchronized (this) {
            if (userIdQuery == null) {
                QueryBuilder<AccountSetting> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq((Object)null));
                userIdQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0, the only placeholder, cannot
        // alter a list that another thread is running.
        Query<AccountSetting> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    public static class UpdateTask implements Callable<Integer> {

        /**
         * Set all fields before call; whereArgs fill the ? marks of whereClause in order, and
         * values maps column names to new values.
         */
        public  AccountSettingDao dao;
        public ContentValues values;
        public String whereClause;
        public String[] whereArgs;

        @Override
        public Integer call() throws Exception {
              // Returns the affected-row count from SQLiteDatabase.update on the table named by
              // dao.getTablename(). A null whereClause updates every row.
              int rawUpdatedRows = dao
                    .getSQLiteDatabase()
                    .update(dao.getTablename(), values,
                    whereClause,
                    whereArgs);

            return rawUpdatedRows;
        }

    }

    public static class ExecSqlTask implements Callable<Integer> {
        /**
         * execSQL returns nothing, so success always yields 0; an SQLException from it propagates
         * out of call.
         */
        public String sql;
        public AccountSettingDao dao;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }

    }
}
