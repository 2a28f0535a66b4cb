/*
 * Persists CallNameInfo objects in a six-column SQLite table through greenDAO without a primary
 * key; the Void key type makes readKey, getKey and updateKeyAfterInsert return null and hasKey
 * return false. One column order, dialCode first and queryTime last, is shared by Properties, both
 * bindValues overloads and both readEntity overloads. createTableNamed adds a unique index over
 * DIAL_CODE and NUMBER, so that pair acts as the row identity. The nested tasks expose a raw
 * update and execSQL on the underlying database.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.CallNameInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import android.content.ContentValues;
import java.util.concurrent.Callable;

public class CallNameInfoDao extends AbstractDao<CallNameInfo, Void> {


    /**
     * Static and shared; createTableNamed may overwrite it, which changes the table that
     * createIndexSql later names.
     */
    public static String TABLENAME = "CALL_NAME_INFO";

    /**
 * Properties of entity CallNameInfo.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
    public static class Properties {
        /**
         * Ordinal i is read from cursor column offset+i and bound to statement slot i+1; none of
         * these is flagged as the primary key.
         */
        public final static Property DialCode = new Property(0, Integer.class, "dialCode", false, "DIAL_CODE");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property PhoneNumber = new Property(2, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Op = new Property(4, String.class, "op", false, "OP");
        public final static Property QueryTime = new Property(5, Long.class, "queryTime", false, "QUERY_TIME");
    }


    public CallNameInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall sys) {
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
     * TABLENAME is replaced before createIndexSql, which reads only the static field; an empty
     * tableName leaves the previous name in place. The table SQL still runs first, so the index
     * has a table to attach to.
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
     * For TABLENAME CALL_NAME_INFO and constraint true this gives CREATE UNIQUE INDEX IF NOT
     * EXISTS [IDX_CALL_NAME_INFO_DIAL_CODE_NUMBER_CALL_NAME_INFO] ON [CALL_NAME_INFO]
     * ("DIAL_CODE","NUMBER"); so a second row with the same dial code and number fails to insert,
     * while rows with a NULL in either column are not blocked.
     */
    public static String createIndexSql(boolean constraint) {
        return "CREATE UNIQUE INDEX " + ((constraint) ? "IF NOT EXISTS " : "") + "[IDX_CALL_NAME_INFO_DIAL_CODE_NUMBER_" + TABLENAME + "] ON [" + TABLENAME + "] (\"DIAL_CODE\",\"NUMBER\");";
    }

    /**
     * The column order must stay in step with Properties and the bind slots; no PRIMARY KEY clause
     * is given, so SQLite keeps only its hidden rowid.
     */
    public static String createTableSql(boolean constraint, String tableName) {
        return "CREATE TABLE " + ((constraint) ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"DIAL_CODE\" INTEGER," + // 0: dialCode
                "\"NUMBER\" TEXT," + // 1: number
                "\"PHONE_NUMBER\" TEXT," + // 2: phoneNumber
                "\"NAME\" TEXT," + // 3: name
                "\"OP\" TEXT," + // 4: op
                "\"QUERY_TIME\" INTEGER);";
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, CallNameInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Bindings are reset first, so a null field skipped below is written as NULL and not as
        // the value bound for the previous entity.
        stmt.clearBindings();
 
        // dialCode is widened to long for bindLong, and readEntity reads it back with getInt.
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(1, dialCode);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String op = entity.getOp();
        if (op != null) {
            stmt.bindString(5, op);
        }
 
        Long queryTime = entity.getQueryTime();
        if (queryTime != null) {
            stmt.bindLong(6, queryTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, CallNameInfo entity) {
        // This is the platform-statement twin of the overload above; keep the two identical in
        // their slot numbers.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(1, dialCode);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String op = entity.getOp();
        if (op != null) {
            stmt.bindString(5, op);
        }
 
        Long queryTime = entity.getQueryTime();
        if (queryTime != null) {
            stmt.bindLong(6, queryTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, as no column holds a key.
        return null;
    } 

    /** @inheritdoc */
    @Override
    public CallNameInfo readEntity(Cursor cursor, int offset) {
        // Argument i comes from column offset+i, so at offset 0 queryTime is column 5; a SQL NULL
        // gives a null field instead of 0 or an empty string.
        CallNameInfo entity = new CallNameInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // dialCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phoneNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // op
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // queryTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CallNameInfo entity, int offset) {
        // Uses the same mapping as the constructor form, but writes into an existing object.
        entity.setDialCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQueryTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(CallNameInfo entity, long rowId) {
        // rowId is ignored because the entity has no field for it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CallNameInfo entity) {
        return null;
    }

    @Override
    public boolean hasKey(CallNameInfo entity) {
        // No entity reports a key, so rows are matched by column values, as in the whereClause of
        // UpdateTask.
        return false;
    }
    
    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    

    public static class UpdateTask implements Callable<Integer> {

        /**
         * Set every field before call; whereArgs replace the ? marks of whereClause in order, and
         * values maps column names to new values.
         */
        public  CallNameInfoDao dao;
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
         * Holds one SQL statement; call returns 0 on success regardless of how many rows changed,
         * and it lets an SQLException propagate.
         */
        public String sql;
        public CallNameInfoDao dao;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }

    }
}
