/*
 * greenDAO DAO that stores AccountHelpInfo rows in a six-column SQLite table keyed by USER_ID.
 * bindValues writes an entity into statement parameters 1 to 6, and the readEntity methods read
 * the same columns back from a cursor at offset to offset+5. The order in Properties, the CREATE
 * statement, the bind indexes and the cursor offsets must stay aligned. The table name lives in a
 * mutable static that createTableNamed can replace. The two nested Callable tasks run raw update
 * or SQL statements on the underlying Android database and bypass the entity mapping.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountHelpInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import android.content.ContentValues;
import java.util.concurrent.Callable;

/**
 * DAO for table "ACCOUNT_HELP_INFO".
*/
public class AccountHelpInfoDao extends AbstractDao<AccountHelpInfo, Long>{

    /**
     * Not final: createTableNamed overwrites it, and the change is seen by every later reader of
     * this field in the process, including createTable.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    
    /**
     * Each ordinal is the column's position in the CREATE statement and its cursor offset, and the
     * bind index is the ordinal plus one; only UserId is flagged as the primary key.
     */
    public static class Properties {
        
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property UserPwd = new Property(3, String.class, "userPwd", false, "USER_PWD");
        public final static Property IsLastLogin = new Property(4, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
        public final static Property IRegType = new Property(5, Integer.class, "iRegType", false, "I_REG_TYPE");
    }
    /**
     * The cast succeeds only when the wrapped database is a platform SQLiteDatabase; any other raw
     * type throws ClassCastException here and in both tasks that use it.
     */
    public SQLiteDatabase sqliteDb(){
        return (SQLiteDatabase) super.getDatabase().getRawDatabase();
    }

    
    public AccountHelpInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);

    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, so after createTableNamed(db, true, "ACC_2") a later call
        // here also targets "ACC_2".
        createTableNamed(db,ifNotExists,TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String tableName) {
    	// The field is replaced only for a non-empty name.
    	if (!TextUtils.isEmpty(tableName))
    		TABLENAME = tableName;
        // buildCreateTableSql always returns a non-empty string, so the statement always runs, and
        // it uses tableName as passed rather than the TABLENAME field.
        String sql = buildCreateTableSql(ifNotExists,tableName);
        if (!TextUtils.isEmpty(sql))
        	db.execSQL(sql);
    }
    public static String buildCreateTableSql(boolean ifNotExists,String tName){
    	 // With ifNotExists true the statement is a no-op on an existing table; with false,
    	 // creating an existing table makes SQLite raise an error.
    	 String constraint = ifNotExists? "IF NOT EXISTS ": "";
    	 String sql = "CREATE TABLE " + constraint + "\"" + tName + "\" ("
                 + "\"USER_ID\" INTEGER PRIMARY KEY ," // 0: userId
                 + "\"SESSION_KEY\" TEXT," // 1: sessionKey
                 + "\"ACCOUNT_NAME\" TEXT," // 2: accountName
                 + "\"USER_PWD\" TEXT," // 3: userPwd
                 + "\"IS_LAST_LOGIN\" INTEGER," // 4: isLastLogin
                 + "\"I_REG_TYPE\" INTEGER);"; // 5: iRegType
    	return sql;
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, AccountHelpInfo entity) {
        // With a null statement or entity the method returns and binds nothing.
        if (stmt == null || entity == null) {
            return;
        }

        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL, instead of keeping the value bound for a previous entity on a reused statement.
        stmt.clearBindings();
            
        Long userId = entity.getUserId();
        // A null userId leaves the key unbound, so on insert SQLite assigns a new rowid, which
        // updateKeyAfterInsert then copies back.
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }
 
        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(5, isLastLogin);
        }
 
        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, AccountHelpInfo entity) {
        // Same binding as the DatabaseStatement overload, applied to the platform statement type.
        if (stmt == null || entity == null) {
            return;
        }

        stmt.clearBindings();
            
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }
 
        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(5, isLastLogin);
        }
 
        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the USER_ID column at the row's offset, returned as null when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AccountHelpInfo entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountHelpInfo entity) {
        // Unlike getKey, there is no null check, so the entity must be non-null.
        return entity.getUserId() != null;
    }

    /** @inheritdoc */
    @Override    
    public AccountHelpInfo readEntity(Cursor cursor, int offset) {
        // A fresh entity is built through the six-argument constructor, and each NULL column
        // becomes a null field.
        AccountHelpInfo entity = new AccountHelpInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPwd
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isLastLogin
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // iRegType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AccountHelpInfo entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor-based
        // readEntity.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsLastLogin(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIRegType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AccountHelpInfo entity, long rowId) {
        // USER_ID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so
        // the insert's rowId is the key value.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    

    /**
     * The caller sets all four public fields before call(); it returns the number of rows
     * SQLiteDatabase.update changed, using the DAO's configured table name.
     */
    public static class UpdateTask implements Callable<Integer>{ 
    		public AccountHelpInfoDao dao;
    		public String whereClause;
    		public ContentValues values;
    		public String[] whereArgs;
            @Override
            public Integer call() throws Exception {
            	String tableName = dao.getTablename();
               return dao.sqliteDb().update(tableName, values, whereClause, whereArgs);
            }
    }

    /**
     * Runs one statement with no result set and always returns 0, whatever the SQL does.
     */
    public static class ExecSqlTask implements Callable<Integer>{ 
    		public AccountHelpInfoDao dao;
    		public String sql;
            @Override
            public Integer call() throws Exception {
            	dao.sqliteDb().execSQL(sql);
                return 0;
            }
    }
}
