/*
 * Opens caller.db lazily through a shared SQLiteOpenHelper and normalises every lookup number with
 * toKey, so rows saved and rows searched use the same digits. Entities are mapped by hand through
 * each type's requery attributes: query and read turn cursor rows into entities, while save and
 * putValue turn entities into ContentValues. createTableSql builds the schema from the same
 * attributes, so the table layout and the mapping always agree. The helper field is guarded by the
 * module's monitor. onDestroy closes the helper and clears it, and the next getDatabase call opens
 * a fresh one.
 */
package com.cylerix.core.module.call.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseModule;
import com.cylerix.core.module.call.model.db.Caller;
import com.cylerix.core.module.call.model.db.ErrorCaller;
import com.cylerix.core.module.call.model.db.MarkedRecord;
import com.cylerix.core.module.call.model.db.Models;
import com.cylerix.core.utils.DeviceIdUtil;
import com.cylerix.core.utils.Logger;
import com.google.i18n.phonenumbers.Phonenumber;

import io.requery.meta.Attribute;
import io.requery.meta.Type;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.PropertyState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline caller database: the tables of Models.DEFAULT (CALLER, ERR_CALLER, MARKED_RECORD)
 * in the app's SQLite database "caller.db", plus the downloaded "marked.db" in the storage root,
 * read-only, when it is there. Rows are mapped to the requery entities through their attributes.
 */
public class CallDatabaseModule extends BaseModule<CoreService> {
    public static final String TAG = "CallDatabaseModule";
    public static final String DATABASE_NAME = "caller.db";
    public static final int DATABASE_VERSION = 1;
    public static final String MARKED_DATABASE_NAME = "marked.db";

    /**
     * Created only in getDatabase and cleared only in onDestroy, both under this object's lock, so
     * at most one helper is open at a time.
     */
    public SQLiteOpenHelper openHelper;

    public synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            // The helper is built once and reused. Closing it is left to onDestroy.
            openHelper = new SQLiteOpenHelper(getAppContext(), DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // This runs only when caller.db is first created. One CREATE TABLE IF NOT
                    // EXISTS statement is issued for each type of Models.DEFAULT.
                    for (Type<?> type : Models.DEFAULT.getTypes()) {
                        db.execSQL(createTableSql(type));
                    }
                }

                // With DATABASE_VERSION at 1 this is never reached. Raising the version would call
                // this empty method, so no table would be added or changed.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same connection
        // until the helper is closed.
        return openHelper.getWritableDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same lock as getDatabase, so a close cannot interleave with a lazy open.
        synchronized (this) {
            if (openHelper != null) {
                openHelper.close();
                openHelper = null;
            }
        }
    }

    /**
     * The key a number is stored under: country code and national number digits, e.g. "442071234567".
     */
    public String toKey(String number) {
        // Example: if the number parses to country code 44 and national number 2071234567, the key
        // is "442071234567". This makes differently formatted inputs of one number share a row.
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(number);
        // If parsing gives no result or a zero national number, the raw string is the key. The
        // same input then still finds what it saved.
        if (phoneNumber == null || phoneNumber.getNationalNumber() == 0) {
            return number;
        }
        return String.valueOf(phoneNumber.getCountryCode()) + phoneNumber.getNationalNumber();
    }

    public Caller findCallerSync(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The search argument goes through toKey, just as saveCaller does before storing, so both
        // sides compare the same form. NUMBER is unique, so at most one row comes back.
        List<Caller> callers = query(getDatabase(), Caller.$TYPE, Caller.NUMBER.getName() + "=?", null, new String[]{toKey(number)});
        return callers.isEmpty() ? null : callers.get(0);
    }

    public void saveCaller(Caller caller) {
        // Rewrites the passed entity's own number to its key before the insert.
        caller.setNumber(toKey(caller.getNumber()));
        save(getDatabase(), Caller.$TYPE, caller);
    }

    public ErrorCaller findErrorCaller(String number) {
        List<ErrorCaller> errorCallers = query(getDatabase(), ErrorCaller.$TYPE, ErrorCaller.NUMBER.getName() + "=?", null, new String[]{toKey(number)});
        return errorCallers.isEmpty() ? null : errorCallers.get(0);
    }

    /**
     * Records one more failed lookup of the number.
     */
    public void saveErrorCaller(String number, boolean offline) {
        // Looks the number up by key. When it is absent, a new entity is started with the key and
        // a count of 0.
        ErrorCaller errorCaller = findErrorCaller(number);
        if (errorCaller == null) {
            errorCaller = new ErrorCaller();
            errorCaller.setNumber(toKey(number));
            errorCaller.setCount(0);
        }
        // A first failure stores count 1. An existing row with count 3 is saved with count 4.
        errorCaller.setCount(errorCaller.getCount() + 1);
        errorCaller.setLastUpdate(System.currentTimeMillis());
        errorCaller.setOffline(offline);
        // The number is unique and save replaces on conflict, so the old row is deleted and a new
        // row gets a fresh generated id, which save then writes back into the entity.
        save(getDatabase(), ErrorCaller.$TYPE, errorCaller);
    }

    /**
     * Marked records of the number, most marked first: from the downloaded marked.db when it is
     * there, otherwise from this database. The number is matched as given, as national number and
     * as key.
     */
    public List<MarkedRecord> findMarkedRecords(String number) {
        if (TextUtils.isEmpty(number)) {
            return new ArrayList<>();
        }
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(number);
        // Digits of the national number alone, e.g. "2071234567" for the example in toKey.
        String national = String.valueOf(phoneNumber.getNationalNumber());
        // The number is matched in three forms: as given, national and key. A row stored in any of
        // these forms is found.
        String selection = MarkedRecord.NUMBER.getName() + " IN (?,?,?)";
        String orderBy = MarkedRecord.COUNT.getName() + " DESC";
        File markedFile = getMarkedDatabaseFile();
        // marked.db wins whenever it opens and can be queried, even when it returns no rows. Only
        // a SQLiteException falls back to the local table.
        if (markedFile != null && markedFile.exists()) {
            SQLiteDatabase markedDb = null;
            try {
                markedDb = SQLiteDatabase.openDatabase(markedFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                // query reads every row into the list before the finally block closes the
                // database, so the returned entities do not depend on the closed connection.
                return query(markedDb, MarkedRecord.$TYPE, selection, orderBy, new String[]{number, national, toKey(number)});
            } catch (SQLiteException e) {
                Logger.error(TAG, "marked.db: " + e.getMessage());
            } finally {
                if (markedDb != null) {
                    markedDb.close();
                }
            }
        }
        // Also reached when the storage root is unknown or marked.db is missing.
        return query(getDatabase(), MarkedRecord.$TYPE, selection, orderBy, new String[]{number, national, toKey(number)});
    }

    public File getMarkedDatabaseFile() {
        String root = DeviceIdUtil.getStoragePath(getAppContext());
        return root == null ? null : new File(root, MARKED_DATABASE_NAME);
    }

    public static <T> List<T> query(SQLiteDatabase db, Type<T> type, String selection, String orderBy, String[] args) {
        List<T> result = new ArrayList<>();
        // Null columns selects every column. A null orderBy leaves the row order to SQLite.
        Cursor cursor = db.query(type.getName(), null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(read(type, cursor));
            }
        } finally {
            // Closed even when read throws part-way through the rows.
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts the entity, replacing the row with the same unique number, and sets its generated key.
     */
    public static <T> void save(SQLiteDatabase db, Type<T> type, T entity) {
        // Values are read through the entity's proxy, not its fields, so the attribute accessors
        // decide what is written.
        EntityProxy<T> proxy = type.getProxyProvider().apply(entity);
        ContentValues values = new ContentValues();
        for (Attribute<T, ?> attribute : type.getAttributes()) {
            // Generated keys are left out so SQLite assigns them.
            if (attribute.isGenerated()) {
                continue;
            }
            putValue(values, attribute.getName(), proxy.get(attribute, false));
        }
        // Returns -1 on failure. In that case the entity keeps its previous key.
        long rowId = db.insertWithOnConflict(type.getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Attribute<T, ?> key = type.getSingleKeyAttribute();
        // readNumber turns the long row id into an Integer for int keys such as Caller.ID,
        // matching the attribute's class.
        if (rowId != -1 && key != null && key.isGenerated()) {
            proxy.setObject(key, readNumber(key.getClassType(), rowId), PropertyState.LOADED);
        }
    }

    public static <T> T read(Type<T> type, Cursor cursor) {
        // A fresh entity comes from the type's factory. Missing columns and NULL cells are
        // skipped, so those fields keep their Java defaults (0, false or null).
        T entity = type.getFactory().get();
        EntityProxy<T> proxy = type.getProxyProvider().apply(entity);
        for (Attribute<T, ?> attribute : type.getAttributes()) {
            int index = cursor.getColumnIndex(attribute.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            proxy.setObject(attribute, readValue(attribute.getClassType(), cursor, index), PropertyState.LOADED);
        }
        return entity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object readValue(Class<?> classType, Cursor cursor, int index) {
        // Booleans are stored as 1 or 0 by putValue, so any non-zero value reads as true.
        if (classType == boolean.class || classType == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        // All four integer classes are read as long, then narrowed by readNumber where the
        // attribute is int.
        if (classType == int.class || classType == Integer.class || classType == long.class || classType == Long.class) {
            return readNumber(classType, cursor.getLong(index));
        }
        if (classType.isEnum()) {
            try {
                // Enums are stored by name(). A name with no matching constant yields null instead
                // of throwing.
                return Enum.valueOf((Class) classType, cursor.getString(index));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return cursor.getString(index);
    }

    public static Object readNumber(Class<?> classType, long value) {
        if (classType == int.class || classType == Integer.class) {
            // The cast keeps only the low 32 bits of the long.
            return (int) value;
        }
        return value;
    }

    /**
     * This is the inverse of readValue. Null becomes SQL NULL, booleans become 1 or 0, enums
     * become their name(), and any other object becomes its toString().
     */
    public static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    public static String createTableSql(Type<?> type) {
        // For Caller this gives ID INTEGER PRIMARY KEY AUTOINCREMENT, NUMBER TEXT UNIQUE, COUNT
        // INTEGER and SOURCE INTEGER, while NAME, TYPE and GEO are TEXT.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getName()).append(" (");
        boolean first = true;
        for (Attribute<?, ?> attribute : type.getAttributes()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            Class<?> classType = attribute.getClassType();
            // Booleans use INTEGER to match the 1 or 0 that putValue writes. Every other class,
            // enums included, is TEXT.
            boolean integer = classType == int.class || classType == Integer.class || classType == long.class
                    || classType == Long.class || classType == boolean.class || classType == Boolean.class;
            sql.append(attribute.getName()).append(integer ? " INTEGER" : " TEXT");
            // A key column gets PRIMARY KEY and never UNIQUE. AUTOINCREMENT is valid here only
            // because the generated keys are int and therefore INTEGER.
            if (attribute.isKey()) {
                sql.append(" PRIMARY KEY");
                if (attribute.isGenerated()) {
                    sql.append(" AUTOINCREMENT");
                }
            } else if (attribute.isUnique()) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(")").toString();
    }
}
