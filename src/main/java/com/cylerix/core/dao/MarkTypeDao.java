/*
 * Maps MarkType entities to a table keyed by its TYPE column, through greenDAO. bindValues fills
 * statement slots 1 to 4 and readEntity reads cursor columns offset+0 to offset+3 in the same
 * order as createTableSql. Because TYPE is declared INTEGER PRIMARY KEY, SQLite uses it as the row
 * id, and updateKeyAfterInsert copies each new row id back into the entity's type. createTable can
 * rename the table through the static TABLENAME and creates no index, and two Callable tasks run
 * raw updates or SQL on the same database.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.MarkType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * DAO for table "MARK_TYPE".
*/
public class MarkTypeDao extends AbstractDao<MarkType, Long> {

    /**
     * Static and not final, so it is shared by every instance; createTable replaces it with any
     * non-empty name it is given.
     */
    public static String TABLENAME = "MARK_TYPE";

    /**
     * Properties of entity MarkType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property marked as primary key (fourth argument true); its index 0 is also the
         * offset readKey reads.
         */
        public final static Property Type = new Property(0, Long.class, "type", true, "TYPE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Level = new Property(3, Integer.class, "level", false, "LEVEL");
    }


    /**
     * The session goes only to the base class, because this DAO keeps no reference of its own.
     */
    public MarkTypeDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionCall daoSession) {
        super(config, daoSession);
    }
    
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // A null or empty name leaves TABLENAME as it was; the table statement still uses the
        // tableName argument directly.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = createTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * In SQLite, INTEGER PRIMARY KEY makes TYPE an alias of the row id, so inserting a row with a
     * null type lets SQLite pick the next free id.
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"TYPE\" INTEGER PRIMARY KEY ," + // 0: type
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT," + // 2: icon
                "\"LEVEL\" INTEGER);"; // 3: level
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, MarkType entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first keeps earlier values out of a reused statement; a null type leaves slot 1
        // NULL, so SQLite assigns the key.
        stmt.clearBindings();
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(1, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(4, level);
        }
    }
    
    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, MarkType entity) {
        // Uses the same slot mapping as the DatabaseStatement overload; the two must change
        // together.
        if(stmt == null || entity == null){
            return;
        }
        stmt.clearBindings();
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(1, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(4, level);
        }
    }

    /** @inheritdoc */
    @Override
    public MarkType readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull so a SQL NULL becomes a Java null; offset lets these
        // four columns start after other columns in a wider cursor.
        MarkType entity = new MarkType(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // type
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // level
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MarkType entity, int offset) {
        // Overwrites all four fields of an existing entity, nulling any field whose column is
        // NULL.
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLevel(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(MarkType entity, long rowId) {
        // Writes the row id from the insert back into the entity, so type becomes the key. For
        // example, inserting with type null into a table whose largest TYPE is 4 usually gives
        // rowId 5, and the entity then holds type 5.
        entity.setType(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MarkType entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getType();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MarkType entity) {
        // True once type is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getType() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }


    /** Reads the value from a cursor and converts it to a Long value. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads offset+0 because TYPE is the first column; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * The caller fills dao, values, whereClause and whereArgs before call(); each ? in whereClause
     * takes the next entry of whereArgs, and under SQLiteDatabase.update a null whereClause
     * updates every row.
     */
    public static class UpdateTask implements Callable<Integer> {
        public MarkTypeDao dao;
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
        public MarkTypeDao dao;
        public String sql;
        @Override
        public Integer call() throws Exception {
            dao.getSQLiteDatabase().execSQL(sql);
            return 0;
        }
    }
}
