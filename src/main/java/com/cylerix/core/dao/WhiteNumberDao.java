/*
 * Maps WhiteNumber entities to a keyless four-column SQLite table, NUMBER, NAME, HEAD_URI and
 * DIAL_CODE, through greenDAO. createTable creates the table and then a unique index on NUMBER
 * plus DIAL_CODE, so NAME and HEAD_URI never decide whether a row counts as a duplicate.
 * bindValues writes an entity into parameters 1 to 4 and readEntity reads the columns back from a
 * cursor offset; both rely on the column order declared in createTableSql, with DIAL_CODE last.
 * The public static TABLENAME is shared by all callers and reset by createTable, and the nested
 * Callable tasks run an update or any other SQL statement on the underlying SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.WhiteNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * 电话白名单（列表）
 */
public class WhiteNumberDao extends AbstractDao<WhiteNumber, Void> {

    /**
     * Non-final: createTable overwrites it, and from then on createIndexSql and the one-argument
     * createTable use the new value for all callers of the class.
     */
    public static String TABLENAME = "WHITE_NUMBER";

    /**
     * Ordinals 0 to 3 equal the readEntity offsets and sit one below the bind indexes; DIAL_CODE
     * is last, and no property is a primary key.
     */
    public static class Properties {
        public final static Property Number = new Property(0, String.class, "number", false, "NUMBER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property HeadUri = new Property(2, String.class, "headUri", false, "HEAD_URI");
        public final static Property DialCode = new Property(3, Integer.class, "dialCode", false, "DIAL_CODE");
    }

    public WhiteNumberDao(DaoConfig config, DaoSessionCall call) {
        super(config, call);
    }

    /**
     * Throws ClassCastException if getDatabase().getRawDatabase() returns anything other than an SQLiteDatabase.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        createTable(database, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database database, boolean ifNotExists, String tablename) {
        // Needed before createIndexSql, which reads TABLENAME instead of the argument; e.g.
        // "WHITE_NUMBER_B" yields index [IDX_WHITE_NUMBER_NUMBER_DIAL_CODE_WHITE_NUMBER_B] on
        // [WHITE_NUMBER_B]. A null or empty name keeps the old value.
        if (!TextUtils.isEmpty(tablename)) {
            TABLENAME = tablename;
        }
        String sql = createTableSql(ifNotExists, tablename);
        if (!TextUtils.isEmpty(sql)) {
            database.execSQL(sql);
        }
        String indexSql = createIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(indexSql)) {
            database.execSQL(indexSql);
        }
    }

    /**
     * Only NUMBER and DIAL_CODE are unique together: inserting ("123", 86) twice fails even with
     * different names or head URIs, the same number with dial code 1 is allowed, and a NULL in
     * either column never conflicts in SQLite. Without ifNotExists an existing index makes the
     * statement fail.
     */
    public static String createIndexSql(boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_WHITE_NUMBER_NUMBER_DIAL_CODE_"
                + TABLENAME + "] ON [" + TABLENAME + "] (\"NUMBER\",\"DIAL_CODE\");";
    }

    /**
     * Three TEXT columns and one INTEGER, all nullable and without a primary key; the quoted table
     * name is the argument.
     */
    public static String createTableSql(boolean ifNotExists, String tablename) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tablename + "\" (" +
                "\"NUMBER\" TEXT," + // 0: number
                "\"NAME\" TEXT," + // 1: name
                "\"HEAD_URI\" TEXT," + // 2: headUri
                "\"DIAL_CODE\" INTEGER);"; // 3: dialCode
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, WhiteNumber entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Because unbound parameters are NULL, clearing ensures a null name or head URI is stored
        // as NULL rather than the previous entity's value on a reused statement.
        stmt.clearBindings();
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(1, number);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String headUri = entity.getHeadUri();
        if (headUri != null) {
            stmt.bindString(3, headUri);
        }

        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            // The Integer dial code is bound as a long in parameter 4 and read back with getInt at
            // offset + 3.
            stmt.bindLong(4, dialCode.intValue());
        }
    }

    /**
     * Same four bindings as the DatabaseStatement overload, for a plain SQLiteStatement; change
     * both together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, WhiteNumber entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(1, number);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String headUri = entity.getHeadUri();
        if (headUri != null) {
            stmt.bindString(3, headUri);
        }

        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            stmt.bindLong(4, dialCode);
        }
    }

    /**
     * The key type is Void, so nothing is read as a key or written back after insert; a row can be
     * addressed only through column values such as NUMBER and DIAL_CODE in a where clause.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset points at NUMBER, followed by NAME, HEAD_URI and DIAL_CODE in table order; each NULL
     * column becomes a null field, not "" or 0.
     */
    @Override
    public WhiteNumber readEntity(Cursor cursor, int offset) {
        WhiteNumber entity = new WhiteNumber( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // number
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headUri
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // dialCode
        );
        return entity;
    }

    /**
     * Overwrites all four fields of an existing entity using the same offsets, setting null where
     * the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, WhiteNumber entity, int offset) {
        entity.setNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeadUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDialCode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    public final Void updateKeyAfterInsert(WhiteNumber entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(WhiteNumber entity) {
        return null;
    }

    @Override
    public boolean hasKey(WhiteNumber entity) {
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Fill dao, values and the where fields before call(); it returns how many rows
     * SQLiteDatabase.update changed, 0 when whereClause matches none, and a null whereClause
     * updates every row in the table.
     */
    public static class UpdateTask implements Callable<Integer> {

        public WhiteNumberDao dao;
        public String whereClause;
        public ContentValues values;

        public String[] whereArgs;
        @Override public Integer call() throws Exception {
            // Uses the DAO's configured name from getTablename(), not the static TABLENAME.
            String tablename = dao.getTablename();
            return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
        }
    }

    /**
     * Executes one statement that returns no data on the raw database; call() returns 0 in every
     * case, so only an exception from execSQL signals failure.
     */
    public static class ExecSqlTask implements Callable<Integer> {

        public WhiteNumberDao dao;
        public String  sql;

        @Override public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
