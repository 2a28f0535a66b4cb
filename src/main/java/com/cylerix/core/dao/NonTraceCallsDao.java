/*
 * Maps NonTraceCalls entities to a table with no key column, through greenDAO, storing a number
 * string, a country code, a national number and a time. bindValues fills statement slots 1 to 4
 * and readEntity reads cursor columns offset+0 to offset+3 in the same order as createTableSql.
 * createTable stores any non-empty name in the static TABLENAME before createIndexSql reads it, so
 * the unique index on COUNTRY_CODE and NATIONAL_NUMBER is built for the table just created and
 * acts as the row identity. Two Callable tasks run raw updates or SQL on the same database.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.NonTraceCalls;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * DAO for table "NON_TRACE_CALLS".
*/
public class NonTraceCallsDao extends AbstractDao<NonTraceCalls, Void> {

    /**
     * Static and not final, so it is shared by every instance; createTable overwrites it and
     * createIndexSql reads it at call time.
     */
    public static String TABLENAME = "NON_TRACE_CALLS";

    /**
     * Properties of entity NonTraceCalls.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 3 must match the column order in createTableSql and the offsets in
         * readEntity; no property is marked as primary key.
         */
        public final static Property StrNumber = new Property(0, String.class, "strNumber", false, "STR_NUMBER");
        public final static Property CountryCode = new Property(1, Integer.class, "countryCode", false, "COUNTRY_CODE");
        public final static Property NationalNumber = new Property(2, Long.class, "nationalNumber", false, "NATIONAL_NUMBER");
        public final static Property AddTime = new Property(3, Long.class, "addTime", false, "ADD_TIME");
    }


    public NonTraceCallsDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
    }
    
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Must come before createIndexSql, which names and targets the index from TABLENAME. A
        // null or empty name leaves the previous value in place.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = createTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // Runs after the table statement because CREATE INDEX needs the table to exist.
        sql = createIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * The table name is appended to the index name because index names share one namespace per
     * SQLite database. For table NON_TRACE_CALLS_BAK, the index becomes
     * IDX_NON_TRACE_CALLS_COUNTRY_CODE_NATIONAL_NUMBER_NON_TRACE_CALLS_BAK. Under SQLite rules,
     * rows with NULL in either column never conflict with each other.
     */
    public static String createIndexSql(boolean ifNotExists){
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        return "CREATE UNIQUE INDEX " + constraint + "[IDX_NON_TRACE_CALLS_COUNTRY_CODE_NATIONAL_NUMBER_"+TABLENAME +"] ON [" + TABLENAME +"] (" +
                "\"COUNTRY_CODE\"," +
                "\"NATIONAL_NUMBER\"" +
                ");";
    }
    
    /**
     * STR_NUMBER is not part of the unique index, so two rows with the same country code and
     * national number clash even when their strings differ.
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"STR_NUMBER\" TEXT," + // 0: strNumber
                "\"COUNTRY_CODE\" INTEGER," + // 1: countryCode
                "\"NATIONAL_NUMBER\" INTEGER," + // 2: nationalNumber
                "\"ADD_TIME\" INTEGER);"; // 3: addTime
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, NonTraceCalls entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first keeps the previous entity's values out of a reused statement; null fields
        // are skipped, so their slots stay NULL.
        stmt.clearBindings();
 
        String strNumber = entity.getStrNumber();
        if (strNumber != null) {
            stmt.bindString(1, strNumber);
        }
 
        Integer countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindLong(2, countryCode);
        }
 
        Long nationalNumber = entity.getNationalNumber();
        if (nationalNumber != null) {
            stmt.bindLong(3, nationalNumber);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(4, addTime);
        }
    }
    
    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, NonTraceCalls entity) {
        // Uses the same slot mapping as the DatabaseStatement overload; the two must change
        // together.
        if(stmt == null || entity == null){
            return;
        }
        stmt.clearBindings();
 
        String strNumber = entity.getStrNumber();
        if (strNumber != null) {
            stmt.bindString(1, strNumber);
        }
 
        Integer countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindLong(2, countryCode);
        }
 
        Long nationalNumber = entity.getNationalNumber();
        if (nationalNumber != null) {
            stmt.bindLong(3, nationalNumber);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(4, addTime);
        }
    }

    /** @inheritdoc */
    @Override
    public NonTraceCalls readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull so a SQL NULL becomes a Java null; offset lets these
        // four columns start after other columns in a wider cursor.
        NonTraceCalls entity = new NonTraceCalls(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // strNumber
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // countryCode
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // nationalNumber
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // addTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NonTraceCalls entity, int offset) {
        // Overwrites all four fields of an existing entity, nulling any field whose column is
        // NULL.
        entity.setStrNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCountryCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setNationalNumber(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAddTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(NonTraceCalls entity, long rowId) {
        // With no key column, the new row id is neither stored on the entity nor returned.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(NonTraceCalls entity) {
        return null;
    }

    /**
     * Always false, together with getKey and readKey returning null, so no NonTraceCalls entity
     * ever reports a key.
     */
    @Override
    public boolean hasKey(NonTraceCalls entity) {
        return false;
    }

    /** The table has no key column, so there is no key to read. */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Always true.
        return true;
    }

    /**
     * The caller fills dao, values, whereClause and whereArgs before call(); each ? in whereClause
     * takes the next entry of whereArgs, and under SQLiteDatabase.update a null whereClause
     * updates every row.
     */
    public static class UpdateTask implements Callable<Integer> {
        public NonTraceCallsDao dao;
        public String whereClause;
        public ContentValues values;
        public String[] whereArgs;

        @Override
        public Integer call() throws Exception {
            String bakTable = dao.getTablename();

            // Returns the number of rows changed in the table named by dao.getTablename(), or 0 when whereClause
            // matches nothing.
            return dao.getSQLiteDatabase().update(bakTable, values, whereClause, whereArgs);
        }
    }

    /**
     * Runs the caller-supplied sql on the raw database and returns 0 whatever the statement
     * changed; any SQL error is thrown out of call().
     */
    public static class ExecSqlTask implements Callable<Integer> {
        public NonTraceCallsDao dao;
        public String sql;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
