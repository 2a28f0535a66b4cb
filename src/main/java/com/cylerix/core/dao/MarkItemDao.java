/*
 * Maps MarkItem entities to rows of a SQLite table with no key column, through greenDAO.
 * bindValues writes an entity's seven fields into statement slots 1 to 7, and readEntity reads
 * them back from cursor columns offset+0 to offset+6 in the same order. The static TABLENAME is
 * overwritten by createTable when it gets a non-empty name, and createIndexSql reads it
 * afterwards, so the unique index on DIAL_CODE, NUMBER and TYPE is built for the table just
 * created. queryByDialCodeAndNumber builds one Query, caches it and reuses it, while the two
 * Callable tasks run raw updates or SQL against the same underlying database.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.MarkItem;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * DAO for table "MARK_ITEM".
*/
public class MarkItemDao extends AbstractDao<MarkItem, Void> {

    /**
     * Static and not final, so it is shared by every instance; createTable replaces it with any
     * non-empty name it is given, and createIndexSql reads it at call time.
     */
    public static String TABLENAME = "MARK_ITEM";

    /**
     * Properties of entity MarkItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position; indexes 0 to 6 must match the column
         * order in createTableSql and the offsets in readEntity, and no property is marked as
         * primary key.
         */
        public final static Property DialCode = new Property(0, Integer.class, "dialCode", false, "DIAL_CODE");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property Type = new Property(2, Long.class, "type", false, "TYPE");
        public final static Property MarkCount = new Property(3, Integer.class, "markCount", false, "MARK_COUNT");
        public final static Property UserCount = new Property(4, Integer.class, "userCount", false, "USER_COUNT");
        public final static Property IsAreYouMark = new Property(5, Integer.class, "isAreYouMark", false, "IS_ARE_YOU_MARK");
        public final static Property AddMarkTime = new Property(6, Long.class, "addMarkTime", false, "ADD_MARK_TIME");
    }

    /**
     * Kept so attachEntity can hand the session to every entity this DAO attaches.
     */
    public DaoSessionCall daoSession;

    /**
     * Null until the first queryByDialCodeAndNumber call builds it under the lock; after that the
     * same instance is reused by every thread.
     */
    public Query<MarkItem> markItemQuery;

    public MarkItemDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /**
     * Unwraps greenDAO's database into the Android SQLiteDatabase that UpdateTask and ExecSqlTask
     * call; the cast throws ClassCastException if the raw object is of another type.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, so a name stored by an earlier createTable call is reused.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Storing the name before the index SQL is built is what points the index at this table.
        // For example, createTable(db, true, "MARK_ITEM_BAK") leads to an index named
        // IDX_MARK_ITEM_DIAL_CODE_NUMBER_TYPE_MARK_ITEM_BAK on [MARK_ITEM_BAK]. A null or empty
        // name leaves TABLENAME unchanged.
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
     * SQLite database; with ifNotExists true, repeating the call for the same table does nothing.
     * By SQLite rules, rows that hold NULL in any of the three columns never conflict with each
     * other under this unique index.
     */
    public static String createIndexSql(boolean ifNotExists){
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        return "CREATE UNIQUE INDEX " + constraint + "[IDX_MARK_ITEM_DIAL_CODE_NUMBER_TYPE_"+TABLENAME +"] ON [" + TABLENAME +"] (" +
                "\"DIAL_CODE\"," +
                "\"NUMBER\"," +
                "\"TYPE\"" +
                ");";
    }

    /**
     * The column order here fixes bind slots 1 to 7 and cursor offsets 0 to 6. With no PRIMARY KEY
     * column, row identity rests on the unique index alone.
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"DIAL_CODE\" INTEGER," + // 0: dialCode
                "\"NUMBER\" TEXT," + // 1: number
                "\"TYPE\" INTEGER," + // 2: type
                "\"MARK_COUNT\" INTEGER," + // 3: markCount
                "\"USER_COUNT\" INTEGER," + // 4: userCount
                "\"IS_ARE_YOU_MARK\" INTEGER," + // 5: isAreYouMark
                "\"ADD_MARK_TIME\" INTEGER);"; // 6: addMarkTime
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, MarkItem entity) {
        // A null statement or entity binds nothing and returns without an error.
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first stops a reused statement from carrying the previous entity's values;
        // because null fields are skipped, their slots stay NULL.
        stmt.clearBindings();
 
        Integer dialCode = entity.getDialCode();
        if (dialCode != null) {
            // Bind slots are 1-based, one more than the Property index: dialCode is index 0 and
            // slot 1.
            stmt.bindLong(1, dialCode);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer markCount = entity.getMarkCount();
        if (markCount != null) {
            stmt.bindLong(4, markCount);
        }
 
        Integer userCount = entity.getUserCount();
        if (userCount != null) {
            stmt.bindLong(5, userCount);
        }
 
        Integer isAreYouMark = entity.getIsAreYouMark();
        if (isAreYouMark != null) {
            stmt.bindLong(6, isAreYouMark);
        }
 
        Long addMarkTime = entity.getAddMarkTime();
        if (addMarkTime != null) {
            stmt.bindLong(7, addMarkTime);
        }
    }
    
    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, MarkItem entity) {
        // Uses the same slot mapping as the DatabaseStatement overload; the two must change
        // together.
        if(stmt == null || entity == null){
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
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer markCount = entity.getMarkCount();
        if (markCount != null) {
            stmt.bindLong(4, markCount);
        }
 
        Integer userCount = entity.getUserCount();
        if (userCount != null) {
            stmt.bindLong(5, userCount);
        }
 
        Integer isAreYouMark = entity.getIsAreYouMark();
        if (isAreYouMark != null) {
            stmt.bindLong(6, isAreYouMark);
        }
 
        Long addMarkTime = entity.getAddMarkTime();
        if (addMarkTime != null) {
            stmt.bindLong(7, addMarkTime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(MarkItem entity) {
        super.attachEntity(entity);
        // The base class registers the entity first, then the entity is given this DAO's session.
        entity.__setDaoSession(daoSession);
    }
    

    /** @inheritdoc */
    @Override
    public MarkItem readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull, so a SQL NULL becomes a Java null instead of whatever
        // getInt or getLong returns for it; offset lets these seven columns start after other
        // columns in a wider cursor.
        MarkItem entity = new MarkItem(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // dialCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // markCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // userCount
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isAreYouMark
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // addMarkTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MarkItem entity, int offset) {
        // Overwrites all seven fields of an existing entity, setting to null any field whose
        // column is NULL.
        entity.setDialCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMarkCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUserCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsAreYouMark(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAddMarkTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(MarkItem entity, long rowId) {
        // With no key column, the new row id is neither stored on the entity nor returned.
        return null;
    }

    /** The table has no key column, so there is no key to read. */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(MarkItem entity) {
        return null;
    }

    /**
     * Always false, together with getKey returning null, so no MarkItem ever reports a key.
     */
    @Override
    public boolean hasKey(MarkItem entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Always true.
        return true;
    }

    /** Lists the items with the given dial code and number; the query is built once and reused. */
    public List<MarkItem> queryByDialCodeAndNumber(Integer dialCode, String number) {
        // Locking on this lets only one thread build and assign markItemQuery; the parameters are
        // set outside the lock on a per-thread copy.
        synchronized (this) {
            if (markItemQuery == null) {
                QueryBuilder<MarkItem> queryBuilder = queryBuilder();
                // The null values are placeholders for parameters 0 and 1, which setParameter
                // replaces on each call.
                queryBuilder.where(MarkItemDao.Properties.DialCode.eq((Object)null), new WhereCondition[0]);
                queryBuilder.where(MarkItemDao.Properties.Number.eq((Object)null), new WhereCondition[0]);
                markItemQuery = queryBuilder.build();
            }
        }
        // Parameters are set on the object returned by forCurrentThread() for this call, not on markItemQuery
        // itself.
        Query<MarkItem> query = markItemQuery.forCurrentThread();
        // Parameter indexes follow the order of the where calls. A call with (86, "123") matches
        // rows where DIAL_CODE = 86 and NUMBER = '123'; a null argument matches no rows, because
        // in SQL, = NULL is never true.
        query.setParameter(0, dialCode);
        query.setParameter(1, number);
        // Runs the query and loads every matching row into the returned list.
        return query.list();
    }

    /**
     * The caller fills dao, values, whereClause and whereArgs before call(); each ? in whereClause
     * takes the next entry of whereArgs, and under SQLiteDatabase.update a null whereClause
     * updates every row.
     */
    public static class UpdateTask implements Callable<Integer> {
        public MarkItemDao dao;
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
        public MarkItemDao dao;
        public String sql;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
