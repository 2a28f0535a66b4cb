/*
 * Maps PrivateContact entities to a keyless two-column SQLite table, CONTACT_ID and ADD_TIME,
 * through greenDAO. createTable builds the table and a unique index on CONTACT_ID, so each contact
 * id appears at most once. bindValues writes an entity into parameters 1 and 2 and readEntity
 * reads the same columns from a cursor offset; both depend on the column order in createTableSql.
 * The public static TABLENAME is shared by all callers and is overwritten by createTable, and two
 * Callable tasks give direct update and raw-SQL access to the underlying SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.PrivateContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * 添加到私密联系人（列表）
 */
public class PrivateContactDao extends AbstractDao<PrivateContact, Void> {

    /**
     * Mutable on purpose of createTable: after createTable runs with a non-empty name,
     * createIndexSql and the one-argument createTable use that name for all callers.
     */
    public static String TABLENAME = "PRIVATE_CONTACT";

    /**
     * Ordinal 0 and 1 match cursor offsets offset+0 and offset+1 and bind indexes 1 and 2; neither
     * is a primary key.
     */
    public static class Properties {
        public final static Property ContactId = new Property(0, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property AddTime = new Property(1, Long.class, "addTime", false, "ADD_TIME");
    }

    public PrivateContactDao(DaoConfig config, DaoSessionCall call) {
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
        // Must precede createIndexSql, which builds its SQL from TABLENAME; e.g.
        // "PRIVATE_CONTACT_B" gives index [IDX_PRIVATE_CONTACT_CONTACT_ID_PRIVATE_CONTACT_B] on
        // [PRIVATE_CONTACT_B]. A null or empty name keeps the previous TABLENAME.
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
     * Adding contact id 42 twice fails on this index, while rows whose CONTACT_ID is NULL do not
     * conflict, since SQLite counts NULLs as distinct. Without ifNotExists an existing index makes
     * the statement fail.
     */
    public static String createIndexSql(boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_PRIVATE_CONTACT_CONTACT_ID_"
                + TABLENAME + "] ON [" + TABLENAME + "] (\"CONTACT_ID\");";
    }

    /**
     * Both columns accept NULL and there is no PRIMARY KEY; the table name inside the quotes is
     * the argument.
     */
    public static String createTableSql(boolean ifNotExists, String tablename) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tablename + "\" (" +
                "\"CONTACT_ID\" INTEGER," + // 0: contactId
                "\"ADD_TIME\" INTEGER);"; // 1: addTime
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, PrivateContact entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing makes an unset field bind as NULL; without it a reused statement would keep the
        // previous entity's contact id or add time.
        stmt.clearBindings();
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(1, contactId.longValue());
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(2, addTime.longValue());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a plain SQLiteStatement; both must change
     * together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, PrivateContact entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(1, contactId);
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(2, addTime);
        }
    }

    /**
     * The key type is Void: nothing is read as a key, and rows can be targeted only by column
     * values such as CONTACT_ID in a where clause.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Reads two longs starting at offset, turning a NULL column into a null field instead of 0.
     */
    @Override
    public PrivateContact readEntity(Cursor cursor, int offset) {
        PrivateContact entity = new PrivateContact( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // contactId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // addTime
        );
        return entity;
    }

    /**
     * Overwrites both fields of an existing entity, setting null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, PrivateContact entity, int offset) {
        entity.setContactId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    public final Void updateKeyAfterInsert(PrivateContact entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(PrivateContact entity) {
        return null;
    }

    @Override
    public boolean hasKey(PrivateContact entity) {
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Set dao, values and the where fields before call(); the result is the number of rows
     * SQLiteDatabase.update changed, 0 if none match, and a null whereClause updates all rows.
     */
    public static class UpdateTask implements Callable<Integer> {

        public PrivateContactDao dao;
        public String whereClause;
        public ContentValues values;

        public String[] whereArgs;
        @Override public Integer call() throws Exception {
            // Reads the DAO's configured table name through getTablename(), not the static
            // TABLENAME.
            String tablename = dao.getTablename();
            return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
        }
    }

    /**
     * Executes one statement that returns no data; the 0 result carries no information and errors
     * surface as exceptions from execSQL.
     */
    public static class ExecSqlTask implements Callable<Integer> {

        public PrivateContactDao dao;
        public String  sql;

        @Override public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
