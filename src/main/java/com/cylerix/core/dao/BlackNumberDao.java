/*
 * Stores BlackNumber objects as rows of a nine-column SQLite table through greenDAO, with no
 * primary key: the key type is Void, so readKey, getKey and updateKeyAfterInsert always return
 * null and hasKey always returns false. Properties, the two bindValues overloads and the two
 * readEntity overloads share one column order, interceptKeyword first and addTime last, and must
 * change together. createTableNamed makes the table and a unique index over INTERCEPT_KEYWORD and
 * TYPE, and it may switch the shared static TABLENAME. The nested tasks run a raw update or raw
 * SQL through the underlying SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.BlackNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import android.content.ContentValues;
import java.util.concurrent.Callable;

public class BlackNumberDao extends AbstractDao<BlackNumber, Void> {


    /**
     * One static value serves all instances; rewriting it through createTableNamed also changes
     * which table later index SQL names.
     */
    public static String TABLENAME = "BLACK_NUMBER";

    /**
 * Properties of entity BlackNumber.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
    public static class Properties {
        /**
         * No property is flagged as the primary key, which matches the Void key type; ordinals run
         * from 0 to 8 in table column order.
         */
        public final static Property InterceptKeyword = new Property(0, String.class, "interceptKeyword", false, "INTERCEPT_KEYWORD");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property HeadUri = new Property(3, String.class, "headUri", false, "HEAD_URI");
        public final static Property StrNumber = new Property(4, String.class, "strNumber", false, "STR_NUMBER");
        public final static Property CountryName = new Property(5, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property RegionCode = new Property(6, String.class, "regionCode", false, "REGION_CODE");
        public final static Property DialCode = new Property(7, Integer.class, "dialCode", false, "DIAL_CODE");
        public final static Property AddTime = new Property(8, Long.class, "addTime", false, "ADD_TIME");
    }


    public BlackNumberDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall sys) {
        super(config, sys);
    }

    /**
     * The cast holds only if the greenDAO wrapper sits on a platform SQLiteDatabase; UpdateTask
     * and ExecSqlTask both go through it.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    @SuppressWarnings("SameParameterValue")
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * The static name is updated before createIndexSql runs, because that method builds the index
     * from TABLENAME rather than from tableName; an empty argument keeps the old static name.
     * Running the index SQL before the table SQL would fail, because the table would not exist
     * yet.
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
     * With TABLENAME BLACK_NUMBER and constraint false the statement is CREATE UNIQUE INDEX
     * [IDX_BLACK_NUMBER_INTERCEPT_KEYWORD_TYPE_BLACK_NUMBER] ON [BLACK_NUMBER]
     * ("INTERCEPT_KEYWORD","TYPE"); and it errors if that index already exists. The unique pair
     * means the same keyword cannot be stored twice with the same type, which is the closest this
     * table has to a key.
     */
    public static String createIndexSql(boolean constraint) {
        return "CREATE UNIQUE INDEX " + ((constraint) ? "IF NOT EXISTS " : "") + "[IDX_BLACK_NUMBER_INTERCEPT_KEYWORD_TYPE_" + TABLENAME + "] ON [" + TABLENAME + "] (\"INTERCEPT_KEYWORD\",\"TYPE\");";
    }

    /**
     * Without IF NOT EXISTS the statement fails on an existing table; no column has a PRIMARY KEY
     * clause, so SQLite keeps only its hidden rowid.
     */
    public static String createTableSql(boolean constraint, String tableName) {
        return "CREATE TABLE " + ((constraint) ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"INTERCEPT_KEYWORD\" TEXT," + // 0: interceptKeyword
                "\"TYPE\" INTEGER," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"HEAD_URI\" TEXT," + // 3: headUri
                "\"STR_NUMBER\" TEXT," + // 4: strNumber
                "\"COUNTRY_NAME\" TEXT," + // 5: countryName
                "\"REGION_CODE\" TEXT," + // 6: regionCode
                "\"DIAL_CODE\" INTEGER," + // 7: dialCode
                "\"ADD_TIME\" INTEGER);";
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, BlackNumber entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first makes each skipped null field bind as NULL instead of as a leftover from
        // the previous row bound on this reused statement.
        stmt.clearBindings();
 
        String interceptKeyword = entity.getInterceptKeyword();
        if (interceptKeyword != null) {
            stmt.bindString(1, interceptKeyword);
        }
 
        // Integer fields are widened to long for bindLong; readEntity narrows them back with
        // getInt.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String headUri = entity.getHeadUri();
        if (headUri != null) {
            stmt.bindString(4, headUri);
        }
 
        String strNumber = entity.getStrNumber();
        if (strNumber != null) {
            stmt.bindString(5, strNumber);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(6, countryName);
        }
 
        String regionCode = entity.getRegionCode();
        if (regionCode != null) {
            stmt.bindString(7, regionCode);
        }
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(8, dialCode);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(9, addTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, BlackNumber entity) {
        // This overload mirrors the DatabaseStatement overload slot for slot, for the platform
        // statement type; a column added to one must be added to the other.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();
 
        String interceptKeyword = entity.getInterceptKeyword();
        if (interceptKeyword != null) {
            stmt.bindString(1, interceptKeyword);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String headUri = entity.getHeadUri();
        if (headUri != null) {
            stmt.bindString(4, headUri);
        }
 
        String strNumber = entity.getStrNumber();
        if (strNumber != null) {
            stmt.bindString(5, strNumber);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(6, countryName);
        }
 
        String regionCode = entity.getRegionCode();
        if (regionCode != null) {
            stmt.bindString(7, regionCode);
        }
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(8, dialCode);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(9, addTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Returns null because the table has no key column to read.
        return null;
    } 

    /** @inheritdoc */
    @Override
    public BlackNumber readEntity(Cursor cursor, int offset) {
        // Argument i comes from column offset+i, so at offset 0 addTime is column 8; a SQL NULL in
        // any column gives a null field.
        BlackNumber entity = new BlackNumber( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // interceptKeyword
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headUri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // strNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // countryName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // regionCode
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dialCode
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // addTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlackNumber entity, int offset) {
        // Refreshes an existing object in place, with the same column mapping as the constructor
        // form.
        entity.setInterceptKeyword(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStrNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountryName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRegionCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDialCode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAddTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(BlackNumber entity, long rowId) {
        // The generated rowid is dropped, since the entity has no field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(BlackNumber entity) {
        return null;
    }

    @Override
    public boolean hasKey(BlackNumber entity) {
        // No entity ever reports a key, so rows are matched by column values, for example through
        // the whereClause of UpdateTask.
        return false;
    }
    
    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    

    public static class UpdateTask implements Callable<Integer> {

        /**
         * Every field must be set before call: dao supplies the database and the table name, and
         * whereArgs fill the ? marks in whereClause in order.
         */
        public  BlackNumberDao dao;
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
         * sql holds one statement; call returns 0 on success whatever the statement changed, and
         * it lets any SQLException propagate.
         */
        public String sql;
        public BlackNumberDao dao;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }

    }
}
