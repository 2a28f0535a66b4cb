/*
 * Maps MarkInfo objects to a five-column keyless SQLite table through greenDAO. Fields are bound
 * to statement parameters 1 to 5 and read from cursor columns offset+0 to offset+4, in Properties
 * order. createTableNamed runs the table statement, then a unique (DIAL_CODE, NUMBER) index. It
 * also resets the static TABLENAME that buildIndexSql reads. The constructor stores the session,
 * and attachEntity hands it to each attached MarkInfo through __setDaoSession.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.MarkInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "MARK_INFO".
 */
public class MarkInfoDao extends AbstractDao<MarkInfo, Void> {

    /**
     * Kept so every entity passed to attachEntity(MarkInfo) receives the session given to the constructor.
     */
    public DaoSessionCall daoSession;

    /**
     * Each ordinal is the column position used by bindValues (ordinal+1) and readEntity
     * (offset+ordinal). None is flagged as the primary key.
     */
    public static class Properties {
        public static final Property DialCode = new Property(0, Integer.class, "dialCode", false, "DIAL_CODE");
        public static final Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public static final Property Sequence = new Property(2, Long.class, "sequence", false, "SEQUENCE");
        public static final Property MarkAllCount = new Property(3, Integer.class, "markAllCount", false, "MARK_ALL_COUNT");
        public static final Property MarkAllUserCount = new Property(4, Integer.class, "markAllUserCount", false, "MARK_ALL_USER_COUNT");
    }

    /**
     * 表名
     */
    public static String TABLENAME = "MARK_INFO";

    /**
     * 获取数据库连接，进行底层数据操作
     */
    public SQLiteDatabase getSQLiteDatabase() {
        // The cast throws ClassCastException if greenDAO's raw database object is not an
        // SQLiteDatabase.
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    public MarkInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
        // Without this assignment attachEntity would pass null to every entity.
        this.daoSession = daoSession;
    }

    /**
     * 创建表结构和索引
     */
    public static void createTable(org.greenrobot.greendao.database.Database database, boolean ifNotExists) {
        createTableNamed(database, ifNotExists, TABLENAME);
    }

    /**
     * 创建表结构，表名自定义
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database database, boolean ifNotExists, String tableName) {
        // Null or "" keeps the previous TABLENAME. buildIndexSql below depends on this static, not
        // on the parameter.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }

        // The table is created before its index, because CREATE INDEX on a missing table fails.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            database.execSQL(sql);
        }

        // The index is built after TABLENAME changes. For example, tableName "MARK_INFO_2" gives
        // index IDX_MARK_INFO_DIAL_CODE_NUMBER_MARK_INFO_2 on [MARK_INFO_2].
        String indexSql = buildIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(indexSql)) {
            database.execSQL(indexSql);
        }
    }

    /**
     * 创建唯一索引
     */
    public static String buildIndexSql(boolean ifNotExists) {
        // A second row with the same DIAL_CODE and NUMBER fails with a constraint error. Rows with
        // NULL in either column never conflict, since SQLite treats NULLs as distinct here.
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_MARK_INFO_DIAL_CODE_NUMBER_" + TABLENAME + "] ON [" + TABLENAME + "] (\"DIAL_CODE\",\"NUMBER\");";
    }

    /**
     * 创建建表语句
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        // Column order must match the Properties ordinals. No primary key is declared, so only
        // SQLite's implicit rowid identifies a row.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (\"DIAL_CODE\" INTEGER,\"NUMBER\" TEXT,\"SEQUENCE\" INTEGER,\"MARK_ALL_COUNT\" INTEGER,\"MARK_ALL_USER_COUNT\" INTEGER);";
    }

    @Override
    public final void bindValues(DatabaseStatement statement, MarkInfo markInfo) {
        // On a null argument it returns before clearing, leaving earlier bindings on the
        // statement.
        if (statement == null || markInfo == null) {
            return;
        }
        // Clearing ensures a null field binds as SQL NULL rather than keeping the previous
        // entity's value.
        statement.clearBindings();
        Integer dialCode = markInfo.getDialCode();
        if (dialCode != null) {
            // The Integer is widened to long because SQLite binds all integers as 64-bit.
            statement.bindLong(1, dialCode.intValue());
        }
        String number = markInfo.getNumber();
        if (number != null) {
            statement.bindString(2, number);
        }
        Long sequence = markInfo.getSequence();
        if (sequence != null) {
            statement.bindLong(3, sequence.longValue());
        }
        Integer markAllCount = markInfo.getMarkAllCount();
        if (markAllCount != null) {
            statement.bindLong(4, markAllCount.intValue());
        }
        Integer markAllUserCount = markInfo.getMarkAllUserCount();
        if (markAllUserCount != null) {
            statement.bindLong(5, markAllUserCount.intValue());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement. The parameter
     * indexes must stay the same in both.
     */
    @Override
    public final void bindValues(SQLiteStatement statement, MarkInfo markInfo) {
        if (statement == null || markInfo == null) {
            return;
        }
        statement.clearBindings();
        Integer dialCode = markInfo.getDialCode();
        if (dialCode != null) {
            statement.bindLong(1, dialCode.intValue());
        }
        String number = markInfo.getNumber();
        if (number != null) {
            statement.bindString(2, number);
        }
        Long sequence = markInfo.getSequence();
        if (sequence != null) {
            statement.bindLong(3, sequence.longValue());
        }
        Integer markAllCount = markInfo.getMarkAllCount();
        if (markAllCount != null) {
            statement.bindLong(4, markAllCount.intValue());
        }
        Integer markAllUserCount = markInfo.getMarkAllUserCount();
        if (markAllUserCount != null) {
            statement.bindLong(5, markAllUserCount.intValue());
        }
    }

    @Override
    public final void attachEntity(MarkInfo markInfo) {
        // Runs the superclass attach first, then gives the entity the stored session. A null
        // markInfo throws NullPointerException at the setter.
        super.attachEntity(markInfo);
        markInfo.__setDaoSession(this.daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * With offset 2, DIAL_CODE is read from column 2 and MARK_ALL_USER_COUNT from column 6. The
     * isNull checks keep SQL NULL as Java null instead of 0.
     */
    @Override
    public MarkInfo readEntity(Cursor cursor, int offset) {
        int dialCodeIndex = offset + 0;
        Integer dialCode = cursor.isNull(dialCodeIndex) ? null : Integer.valueOf(cursor.getInt(dialCodeIndex));
        int numberIndex = offset + 1;
        String number = cursor.isNull(numberIndex) ? null : cursor.getString(numberIndex);
        int sequenceIndex = offset + 2;
        Long sequence = cursor.isNull(sequenceIndex) ? null : Long.valueOf(cursor.getLong(sequenceIndex));
        int markAllCountIndex = offset + 3;
        Integer markAllCount = cursor.isNull(markAllCountIndex) ? null : Integer.valueOf(cursor.getInt(markAllCountIndex));
        int markAllUserCountIndex = offset + 4;
        // The last column gets the same null check, applied inline in the constructor call.
        return new MarkInfo(dialCode, number, sequence, markAllCount, cursor.isNull(markAllUserCountIndex) ? null : Integer.valueOf(cursor.getInt(markAllUserCountIndex)));
    }

    /**
     * Overwrites all five fields of an existing instance, so a NULL column also clears the old
     * value.
     */
    @Override
    public void readEntity(Cursor cursor, MarkInfo markInfo, int offset) {
        int dialCodeIndex = offset + 0;
        markInfo.setDialCode(cursor.isNull(dialCodeIndex) ? null : Integer.valueOf(cursor.getInt(dialCodeIndex)));
        int numberIndex = offset + 1;
        markInfo.setNumber(cursor.isNull(numberIndex) ? null : cursor.getString(numberIndex));
        int sequenceIndex = offset + 2;
        markInfo.setSequence(cursor.isNull(sequenceIndex) ? null : Long.valueOf(cursor.getLong(sequenceIndex)));
        int markAllCountIndex = offset + 3;
        markInfo.setMarkAllCount(cursor.isNull(markAllCountIndex) ? null : Integer.valueOf(cursor.getInt(markAllCountIndex)));
        int markAllUserCountIndex = offset + 4;
        markInfo.setMarkAllUserCount(cursor.isNull(markAllUserCountIndex) ? null : Integer.valueOf(cursor.getInt(markAllUserCountIndex)));
    }

    /**
     * The rowId is dropped, so an inserted MarkInfo gets no id.
     */
    @Override
    public final Void updateKeyAfterInsert(MarkInfo markInfo, long rowId) {
        return null;
    }

    @Override
    public Void getKey(MarkInfo markInfo) {
        return null;
    }

    @Override
    public boolean hasKey(MarkInfo entity) {
        // Always false, since the table has no key column.
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // True allows greenDAO to refresh existing MarkInfo objects through readEntity(Cursor,
        // entity, offset).
        return true;
    }
}
