/*
 * Maps InterceptedNumber objects to and from a nine-column SQLite table through greenDAO's
 * AbstractDao, with no primary key (key type Void). The static createTable and createTableNamed
 * run the CREATE TABLE statement and then a unique index on NUMBER and INTERCEPT_TIME.
 * createTableNamed also overwrites the shared static TABLENAME, which buildIndexSql reads, so the
 * index goes on the last non-empty name passed. bindValues writes fields to statement parameters 1
 * to 9, and readEntity reads them back from cursor columns offset+0 to offset+8, both in
 * Properties order. getSQLiteDatabase exposes the raw Android database to the task classes.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.InterceptedNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class InterceptedNumberDao extends AbstractDao<InterceptedNumber, Void> {

    /**
     * Each ordinal is the column position: bindValues uses ordinal+1 as the parameter index and
     * readEntity uses offset+ordinal. The fourth argument is false everywhere, so no property is
     * the primary key.
     */
    public static class Properties {
        public static final Property Number = new Property(0, String.class, "number", false, "NUMBER");
        public static final Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public static final Property InterceptKeyword = new Property(2, String.class, "interceptKeyword", false, "INTERCEPT_KEYWORD");
        public static final Property InterceptTime = new Property(3, Long.class, "interceptTime", false, "INTERCEPT_TIME");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property HeadUri = new Property(5, String.class, "headUri", false, "HEAD_URI");
        public static final Property CountryName = new Property(6, String.class, "countryName", false, "COUNTRY_NAME");
        public static final Property RegionCode = new Property(7, String.class, "regionCode", false, "REGION_CODE");
        public static final Property DialCode = new Property(8, Integer.class, "dialCode", false, "DIAL_CODE");
    }

    /**
     * This is a mutable static shared by every instance. createTableNamed replaces it, and
     * buildIndexSql reads it at call time, not at class load.
     */
    public static String TABLENAME = "INTERCEPTED_NUMBER";

    /**
     * Unwraps greenDAO's Database wrapper to the platform SQLiteDatabase. The cast throws
     * ClassCastException if the raw object is of another type.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    public InterceptedNumberDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
    }

    /**
     * Passes the current TABLENAME, so createTableNamed reassigns the same value and the index
     * uses that name.
     */
    public static void createTable(org.greenrobot.greendao.database.Database database, boolean ifNotExists) {
        createTableNamed(database, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database database, boolean ifNotExists, String tableName) {
        // Only a non-empty name replaces TABLENAME. Null or "" keeps the previous value.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }

        // The table must exist before the index statement runs, because CREATE INDEX on a missing
        // table fails.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            database.execSQL(sql);
        }

        // The index is built after TABLENAME is updated. For example, tableName "BLOCKED" yields
        // index IDX_INTERCEPTED_NUMBER_NUMBER_INTERCEPT_TIME_BLOCKED on [BLOCKED].
        String indexSql = buildIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(indexSql)) {
            database.execSQL(indexSql);
        }
    }

    /**
     * The unique index rejects a second row with the same NUMBER and INTERCEPT_TIME. SQLite treats
     * NULLs as distinct in unique indexes, so rows with a null in either column never conflict.
     */
    public static String buildIndexSql(boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_INTERCEPTED_NUMBER_NUMBER_INTERCEPT_TIME_" + TABLENAME + "] ON [" + TABLENAME + "] (\"NUMBER\",\"INTERCEPT_TIME\");";
    }

    /**
     * Column order must match the Properties ordinals. No column is declared PRIMARY KEY, so
     * SQLite's implicit rowid is the only row identity. IF NOT EXISTS avoids an error when the
     * table already exists.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (\"NUMBER\" TEXT,\"TYPE\" INTEGER,\"INTERCEPT_KEYWORD\" TEXT,\"INTERCEPT_TIME\" INTEGER,\"NAME\" TEXT,\"HEAD_URI\" TEXT,\"COUNTRY_NAME\" TEXT,\"REGION_CODE\" TEXT,\"DIAL_CODE\" INTEGER);";
    }

    @Override
    public final void bindValues(DatabaseStatement statement, InterceptedNumber interceptedNumber) {
        // On a null argument it returns before clearBindings, so the statement keeps whatever was
        // bound earlier.
        if (statement == null || interceptedNumber == null) {
            return;
        }
        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL, instead of reusing the previous entity's value.
        statement.clearBindings();
        String number = interceptedNumber.getNumber();
        if (number != null) {
            statement.bindString(1, number);
        }
        Integer type = interceptedNumber.getType();
        if (type != null) {
            // The Integer is widened to long for bindLong and stored as an SQLite INTEGER.
            statement.bindLong(2, type.intValue());
        }
        String interceptKeyword = interceptedNumber.getInterceptKeyword();
        if (interceptKeyword != null) {
            statement.bindString(3, interceptKeyword);
        }
        Long interceptTime = interceptedNumber.getInterceptTime();
        if (interceptTime != null) {
            statement.bindLong(4, interceptTime.longValue());
        }
        String name = interceptedNumber.getName();
        if (name != null) {
            statement.bindString(5, name);
        }
        String headUri = interceptedNumber.getHeadUri();
        if (headUri != null) {
            statement.bindString(6, headUri);
        }
        String countryName = interceptedNumber.getCountryName();
        if (countryName != null) {
            statement.bindString(7, countryName);
        }
        String regionCode = interceptedNumber.getRegionCode();
        if (regionCode != null) {
            statement.bindString(8, regionCode);
        }
        Integer dialCode = interceptedNumber.getDialCode();
        if (dialCode != null) {
            statement.bindLong(9, dialCode.intValue());
        }
    }

    /**
     * Same binding for the platform SQLiteStatement. Parameter indexes must stay identical to the
     * DatabaseStatement version above.
     */
    @Override
    public final void bindValues(SQLiteStatement statement, InterceptedNumber interceptedNumber) {
        if (statement == null || interceptedNumber == null) {
            return;
        }
        statement.clearBindings();
        String number = interceptedNumber.getNumber();
        if (number != null) {
            statement.bindString(1, number);
        }
        Integer type = interceptedNumber.getType();
        if (type != null) {
            statement.bindLong(2, type.intValue());
        }
        String interceptKeyword = interceptedNumber.getInterceptKeyword();
        if (interceptKeyword != null) {
            statement.bindString(3, interceptKeyword);
        }
        Long interceptTime = interceptedNumber.getInterceptTime();
        if (interceptTime != null) {
            statement.bindLong(4, interceptTime.longValue());
        }
        String name = interceptedNumber.getName();
        if (name != null) {
            statement.bindString(5, name);
        }
        String headUri = interceptedNumber.getHeadUri();
        if (headUri != null) {
            statement.bindString(6, headUri);
        }
        String countryName = interceptedNumber.getCountryName();
        if (countryName != null) {
            statement.bindString(7, countryName);
        }
        String regionCode = interceptedNumber.getRegionCode();
        if (regionCode != null) {
            statement.bindString(8, regionCode);
        }
        Integer dialCode = interceptedNumber.getDialCode();
        if (dialCode != null) {
            statement.bindLong(9, dialCode.intValue());
        }
    }

    /**
     * There is no key column, so the key read from any row is null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset lets the entity start mid-row. With offset 3, NUMBER comes from column 3 and
     * DIAL_CODE from column 11. The isNull checks keep SQL NULL as Java null instead of the 0 that
     * getInt or getLong would return.
     */
    @Override
    public InterceptedNumber readEntity(Cursor cursor, int offset) {
        String number = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        Integer type = cursor.isNull(offset + 1) ? null : Integer.valueOf(cursor.getInt(offset + 1));
        String interceptKeyword = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        Long interceptTime = cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3));
        String name = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        String headUri = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        String countryName = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        String regionCode = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        Integer dialCode = cursor.isNull(offset + 8) ? null : Integer.valueOf(cursor.getInt(offset + 8));
        return new InterceptedNumber(number, type, interceptKeyword, interceptTime, name, headUri, countryName, regionCode, dialCode);
    }

    /**
     * Refreshes an existing instance in place using the same column mapping as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, InterceptedNumber interceptedNumber, int offset) {
        interceptedNumber.setNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        interceptedNumber.setType(cursor.isNull(offset + 1) ? null : Integer.valueOf(cursor.getInt(offset + 1)));
        interceptedNumber.setInterceptKeyword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        interceptedNumber.setInterceptTime(cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3)));
        interceptedNumber.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        interceptedNumber.setHeadUri(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        interceptedNumber.setCountryName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        interceptedNumber.setRegionCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        interceptedNumber.setDialCode(cursor.isNull(offset + 8) ? null : Integer.valueOf(cursor.getInt(offset + 8)));
    }

    /**
     * The rowId is discarded, so an inserted entity carries no id afterwards.
     */
    @Override
    public final Void updateKeyAfterInsert(InterceptedNumber interceptedNumber, long rowId) {
        return null;
    }

    @Override
    public Void getKey(InterceptedNumber interceptedNumber) {
        return null;
    }

    /**
     * Always false, since no entity has a key.
     */
    @Override
    public boolean hasKey(InterceptedNumber entity) {
        return false;
    }

    /**
     * Returning true lets greenDAO refresh existing objects through readEntity(Cursor, entity,
     * offset).
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
