/*
 * Maps PostNumber entities to rows of a keyless SQLite table with DIAL_CODE, NUMBER and LAST_TIME
 * columns through greenDAO. createTable builds the table and then a unique index over DIAL_CODE
 * plus NUMBER. The bindValues overloads write an entity into statement parameters 1 to 3, and the
 * readEntity overloads read the same columns back from a cursor, so the table SQL, Properties
 * ordinals, bind indexes and cursor offsets must keep one column order. The public static
 * TABLENAME is shared by all callers and is rewritten by createTable. The nested Callable tasks
 * run an update or a raw statement on the underlying SQLiteDatabase.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.PostNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import android.content.ContentValues;
import java.util.concurrent.Callable;

public class PostNumberDao extends AbstractDao<PostNumber, Void> {

    /**
     * Not final: createTable overwrites it, and createIndexSql and the one-argument createTable
     * then read whatever value was last stored, for all callers of the class.
     */
    public static String TABLENAME = "POST_NUMBER";

    /**
     * Ordinals 0 to 2 equal the cursor offsets used in readEntity and are one less than the bind
     * indexes in bindValues; none is flagged as a primary key.
     */
    public static class Properties {
        public final static Property DialCode = new Property(0, Integer.class, "dialCode", false, "DIAL_CODE");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property LastTime = new Property(2, Long.class, "lastTime", false, "LAST_TIME");
    }

    public PostNumberDao(DaoConfig config, DaoSessionCall call) {
        super(config, call);
    }

    /**
     * The cast throws ClassCastException if getDatabase().getRawDatabase() returns anything other than an SQLiteDatabase.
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
        // Must happen before createIndexSql, which reads TABLENAME rather than the argument; e.g.
        // tablename "POST_NUMBER_B" yields index [IDX_POST_NUMBER_DIAL_CODE_NUMBER_POST_NUMBER_B]
        // on [POST_NUMBER_B]. A null or empty name leaves TABLENAME unchanged.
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
     * Unique over the pair, so a second row with dial code 86 and number "123" is rejected; SQLite
     * treats NULLs as distinct here, so rows with a null in either column never collide. With
     * ifNotExists false the statement fails if the index already exists.
     */
    public static String createIndexSql(boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_POST_NUMBER_DIAL_CODE_NUMBER_"
                + TABLENAME + "] ON [" + TABLENAME + "] (\"DIAL_CODE\",\"NUMBER\");";
    }

    /**
     * No column has PRIMARY KEY or NOT NULL, so any field may be stored as NULL; the quoted name
     * is the argument, not TABLENAME.
     */
    public static String createTableSql(boolean ifNotExists, String tablename) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tablename + "\" (" +
                "\"DIAL_CODE\" INTEGER," + // 0: dialCode
                "\"NUMBER\" TEXT," + // 1: number
                "\"LAST_TIME\" INTEGER);"; // 2: lastTime
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, PostNumber entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Unbound parameters are NULL in SQLite, so clearing first makes a null field store NULL
        // instead of the value left from the entity previously bound to this reused statement.
        stmt.clearBindings();
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(1, dialCode.intValue());
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(3, lastTime.longValue());
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for a plain SQLiteStatement; keep both in
     * step when a column changes.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, PostNumber entity) {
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

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(3, lastTime);
        }
    }

    /**
     * The key type is Void, so no key is read from the cursor or stored after insert; rows are
     * told apart only by column values, as in UpdateTask's where clause.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset points at DIAL_CODE and the other two columns follow in table order; a NULL column
     * becomes a null field rather than 0 or "".
     */
    @Override
    public PostNumber readEntity(Cursor cursor, int offset) {
        PostNumber entity = new PostNumber( //
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // dialCode
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastTime
        );
        return entity;
    }

    /**
     * Fills an existing entity in place with the same offsets as the constructor form, overwriting
     * every field, with null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, PostNumber entity, int offset) {
        entity.setDialCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    public final Void updateKeyAfterInsert(PostNumber entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(PostNumber entity) {
        return null;
    }

    @Override
    public boolean hasKey(PostNumber entity) {
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The public fields must be set before call(); dao and values are used without checks. Returns
     * the row count from SQLiteDatabase.update, e.g. 0 when whereClause matches nothing, and a
     * null whereClause updates every row.
     */
    public static class UpdateTask implements Callable<Integer> {

        public PostNumberDao dao;
        public String whereClause;
        public ContentValues values;

        public String[] whereArgs;
        @Override public Integer call() throws Exception {
            // The table name comes from the DAO's configuration via getTablename(), not from the
            // static TABLENAME.
            String tablename = dao.getTablename();
            return dao.getSQLiteDatabase().update(tablename, values, whereClause, whereArgs);
        }
    }

    /**
     * Runs one SQL statement that returns no data on the raw database; call() returns 0 whatever
     * the statement did, so failure shows only as a thrown exception.
     */
    public static class ExecSqlTask implements Callable<Integer> {

        public PostNumberDao dao;
        public String  sql;

        @Override public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
