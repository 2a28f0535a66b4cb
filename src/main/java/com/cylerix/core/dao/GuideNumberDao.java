/*
 * Maps GuideNumber entities to a three-column table of dial code, number and type. The table has
 * no primary key, and a unique index covers all three columns. Cursor columns and statement
 * parameters follow Properties order. Table creation can rename the table through the shared
 * static TABLENAME. The two Callable tasks run a raw update or raw SQL through the underlying
 * SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.GuideNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * DAO for table "GUIDE_NUMBER".
 */
public class GuideNumberDao extends AbstractDao<GuideNumber, Void> {

    /**
     * Static and mutable, so one rename in createTableNamed applies to every caller that reads it
     * later.
     */
    public static String TABLENAME = "GUIDE_NUMBER";

    /**
     * Properties of entity GuideNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match cursor offsets in readEntity; binding parameters are the ordinal
         * plus one.
         */
        public final static Property DialCode = new Property(0, Integer.class, "dialCode", false, "DIAL_CODE");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
    }

    public GuideNumberDao(DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // The cast holds only when the Database wraps an android SQLiteDatabase, as
        // StandardDatabase does; any other raw object throws ClassCastException.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(Database db, boolean ifNotExists, String tablename) {
        // Must run before createIndexSql, which reads TABLENAME; for example, the name
        // "GUIDE_NUMBER_2" creates that table plus index
        // IDX_GUIDE_NUMBER_DIAL_CODE_NUMBER_TYPE_GUIDE_NUMBER_2 on it.
        if (!TextUtils.isEmpty(tablename)) TABLENAME = tablename;
        String sql = createTableSql(ifNotExists, tablename);
        if (!TextUtils.isEmpty(sql)) db.execSQL(sql);
        sql = createIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sql)) db.execSQL(sql);
    }

    public static String createIndexSql(boolean ifNotExists) {
        // The unique index rejects a second row with equal values in all three columns; SQLite
        // treats NULLs as distinct, so rows with a null column never collide.
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") +
                    "[IDX_GUIDE_NUMBER_DIAL_CODE_NUMBER_TYPE_"+TABLENAME+"] ON [" + TABLENAME + "] (\"DIAL_CODE\",\"NUMBER\",\"TYPE\")" +
                ";";
    }

    public static String createTableSql(boolean ifNotExists, String tablename) {
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tablename + "\" (" +
                "\"DIAL_CODE\" INTEGER," + // 0: dialCode
                "\"NUMBER\" TEXT," + // 1: number
                "\"TYPE\" INTEGER);"; // 2: type
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, GuideNumber entity) {
        if (stmt == null || entity == null) return;
        // Clearing first lets a null field leave its parameter unbound, which SQLite reads as
        // NULL, instead of keeping a value from the previous entity.
        stmt.clearBindings();
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(1, dialCode);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GuideNumber entity) {
        // Same binding as the DatabaseStatement variant, for raw SQLiteStatement callers; a null
        // statement or entity returns with nothing bound.
        if (stmt == null || entity == null) return;
        stmt.clearBindings();
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(1, dialCode);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no primary key there is no key to read; the same holds for getKey, hasKey and
        // updateKeyAfterInsert below.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public GuideNumber readEntity(Cursor cursor, int offset) {
        // The offset is the entity's first column in the cursor; with offset 3 the values come
        // from columns 3, 4 and 5. isNull checks keep NULL from turning into getInt's 0.
        GuideNumber entity = new GuideNumber(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // dialCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideNumber entity, int offset) {
        // Refills an existing entity with the same column order and null handling as the
        // constructor path.
        entity.setDialCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(GuideNumber entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(GuideNumber entity) {
        return null;
    }

    @Override
    public boolean hasKey(GuideNumber entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Callable that runs one UPDATE on the DAO's current table; all four fields must be set before
     * call, and the result is the number of changed rows.
     */
    public static class UpdateTask implements Callable<Integer> {
    	public GuideNumberDao dao;
    	public String whereClause;
    	public String[] whereArgs;
    	public ContentValues values;

    	@Override
    	public Integer call() throws Exception {
    		String tableName = dao.getTablename();
    		SQLiteDatabase db = dao.getSQLiteDatabase();
    		return db.update(tableName, values, whereClause, whereArgs);
    	}
    }

    /**
     * Runs the SQL text as given and returns 0, since execSQL reports no row count.
     */
    public static class ExecSqlTask implements Callable<Integer> {
    	public GuideNumberDao dao;
    	public String sql;

    	@Override
    	public Integer call() throws Exception {
    		dao.getSQLiteDatabase().execSQL(sql);
    		return 0;
    	}
    }
}
