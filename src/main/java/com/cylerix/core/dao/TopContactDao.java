/*
 * Maps TopContact entities to a keyless SQLite table with NUMBER, CONTACT_ID and ADD_TIME columns
 * through greenDAO. createTable creates the table and then a unique index on the pair CONTACT_ID
 * and NUMBER, listed in the reverse of table order. bindValues fills parameters 1 to 3 from an
 * entity and readEntity rebuilds one from a cursor offset, both following the column order of
 * createTableSql, with NUMBER first. The public static TABLENAME is shared by all callers and
 * reset by createTable, and the nested Callable tasks run updates or raw SQL on the underlying
 * SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.TopContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import android.content.ContentValues;
import java.util.concurrent.Callable;

public class TopContactDao extends AbstractDao<TopContact, Void> {

    /**
     * Non-final and shared: createTable replaces it, and createIndexSql plus the one-argument
     * createTable read the replaced value afterwards.
     */
    public static String TABLENAME = "TOP_CONTACT";

    /**
     * Ordinals follow table order, NUMBER at 0, so they equal the readEntity offsets and are one
     * below the bind indexes; no property is a primary key.
     */
    public static class Properties {
        public final static Property Number = new Property(0, String.class, "number", false, "NUMBER");
        public final static Property ContactId = new Property(1, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property AddTime = new Property(2, Long.class, "addTime", false, "ADD_TIME");
    }

    public TopContactDao(DaoConfig config, DaoSessionCall call) {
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
        // Has to run before createIndexSql, which takes the name from TABLENAME; e.g.
        // "TOP_CONTACT_B" produces index [IDX_TOP_CONTACT_CONTACT_ID_NUMBER_TOP_CONTACT_B] on
        // [TOP_CONTACT_B]. A null or empty argument leaves TABLENAME as it was.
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
     * One row per contact id and number pair: a second (7, "555") row is rejected, but the same
     * number under another contact id is allowed, and a NULL in either column never conflicts in
     * SQLite. Without ifNotExists an existing index makes this fail.
     */
    public static String createIndexSql(boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_TOP_CONTACT_CONTACT_ID_NUMBER_"
                + TABLENAME + "] ON [" + TABLENAME + "] (\"CONTACT_ID\",\"NUMBER\");";
    }

    /**
     * NUMBER comes first here, unlike the index column order; bind and cursor positions follow
     * this table order, not the index.
     */
    public static String createTableSql(boolean ifNotExists, String tablename) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tablename + "\" (" +
                "\"NUMBER\" TEXT," + // 0: number
                "\"CONTACT_ID\" INTEGER," + // 1: contactId
                "\"ADD_TIME\" INTEGER);"; // 2: addTime
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, TopContact entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Unbound parameters are NULL, so clearing stops a reused statement from carrying over the
        // prior entity's values into fields that are null now.
        stmt.clearBindings();
        String number = entity.getNumber();
        if (number != null) {
            // Parameter 1 is NUMBER, matching the first column of the table rather than the first
            // index column.
            stmt.bindString(1, number);
        }

        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(2, contactId.longValue());
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(3, addTime.longValue());
        }
    }

    /**
     * Same three bindings as the DatabaseStatement overload, for a plain SQLiteStatement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TopContact entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(1, number);
        }

        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(2, contactId);
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(3, addTime);
        }
    }

    /**
     * With a Void key no key is read or written back after insert; rows are matched only by column
     * values, as UpdateTask's where clause does.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset points at NUMBER; the two longs follow, and a NULL column yields a null field rather
     * than "" or 0.
     */
    @Override
    public TopContact readEntity(Cursor cursor, int offset) {
        TopContact entity = new TopContact( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // number
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contactId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // addTime
        );
        return entity;
    }

    /**
     * Reuses the given entity, writing all three fields with the same offsets, null included.
     */
    @Override
    public void readEntity(Cursor cursor, TopContact entity, int offset) {
        entity.setNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAddTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    public final Void updateKeyAfterInsert(TopContact entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(TopContact entity) {
        return null;
    }

    @Override
    public boolean hasKey(TopContact entity) {
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * All public fields must be set before call(); it returns the count of rows changed by
     * SQLiteDatabase.update, 0 when nothing matches, while a null whereClause changes every row.
     */
    public static class UpdateTask implements Callable<Integer> {

        public TopContactDao dao;
        public String whereClause;
        public ContentValues values;

        public String[] whereArgs;
        @Override public Integer call() throws Exception {
            // Table name is taken from the DAO configuration via getTablename(), not from
            // TABLENAME.
            String tablename = dao.getTablename();
            return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
        }
    }

    /**
     * Executes a single SQL statement that returns no rows; 0 is returned regardless, and failures
     * arrive as exceptions.
     */
    public static class ExecSqlTask implements Callable<Integer> {

        public TopContactDao dao;
        public String  sql;

        @Override public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
