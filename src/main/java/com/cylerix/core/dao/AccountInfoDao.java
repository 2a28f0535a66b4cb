/*
 * Maps AccountInfo entities to rows of an SQLite table through greenDAO's AbstractDao, keyed by
 * the userId column. The static builders produce the CREATE TABLE and PC_LINK_ID index statements,
 * and createTable runs them in that order against a given database. On writes the base DAO calls a
 * bindValues overload to fill statement parameters, and after an insert it calls
 * updateKeyAfterInsert to copy the new row id back. On reads it calls readEntity and readKey with
 * a cursor column offset. The table SQL, the Properties ordinals, the bind indexes and the cursor
 * offsets all follow one column order, so adding or moving a column means changing each of them
 * together.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "ACCOUNT_INFO".
*/
public class AccountInfoDao extends AbstractDao<AccountInfo, Long> {
    /**
     * Not final: createTable(db, ifNotExists, tableName) overwrites it with any non-empty name,
     * and buildPcLinkIdIndexSql reads it at call time, so its value is whatever the last such
     * createTable call in the process left.
     */
    public static String TABLENAME = "ACCOUNT_INFO";

    /**
     * Set once in the constructor and handed to each entity in attachEntity; being public and
     * non-final, it can also be replaced from outside.
     */
    public DaoSessionSys daoSession;

    /**
     * Unwraps greenDAO's Database to the Android SQLiteDatabase it holds, for callers such as the
     * Callable helpers that need the platform API (execSQL, update with ContentValues). The cast
     * throws ClassCastException if the raw database is of any other type.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        Object rawDatabase = super.getDatabase().getRawDatabase();
        return (SQLiteDatabase)rawDatabase;
    }

    /**
     * Column metadata for greenDAO queries. Each ordinal is the cursor offset used in readEntity
     * and one less than the bind index used in bindValues; the fourth argument marks the primary
     * key, which is UserId only, and the last is the SQL column name used in buildTableSql.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        /**
         * _id is an ordinary nullable INTEGER column here, with the primary-key flag false; the
         * key is UserId.
         */
        public final static Property _id = new Property(1, Long.class, "_id", false, "_ID");
        public final static Property PcLinkId = new Property(2, String.class, "pcLinkId", false, "PC_LINK_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property BindMobile = new Property(4, String.class, "bindMobile", false, "BIND_MOBILE");
        public final static Property BindEmail = new Property(5, String.class, "bindEmail", false, "BIND_EMAIL");
        public final static Property Status = new Property(6, Long.class, "status", false, "STATUS");
        public final static Property Sex = new Property(7, Integer.class, "sex", false, "SEX");
        public final static Property BirthYear = new Property(8, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property BirthMonth = new Property(9, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static Property BirthDay = new Property(10, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static Property Age = new Property(11, Long.class, "age", false, "AGE");
        public final static Property Country = new Property(12, String.class, "country", false, "COUNTRY");
        public final static Property Province = new Property(13, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(14, String.class, "city", false, "CITY");
        public final static Property SmallHeadImgUrl = new Property(15, String.class, "smallHeadImgUrl", false, "SMALL_HEAD_IMG_URL");
        public final static Property BigHeadImgUrl = new Property(16, String.class, "bigHeadImgUrl", false, "BIG_HEAD_IMG_URL");
        public final static Property OrgHeadImgUrl = new Property(17, String.class, "orgHeadImgUrl", false, "ORG_HEAD_IMG_URL");
        public final static Property PcVKUid = new Property(18, String.class, "pcVKUid", false, "PC_VKUID");
        public final static Property FBUserID = new Property(19, String.class, "fBUserID", false, "F_BUSER_ID");
        public final static Property PcGoogleId = new Property(20, String.class, "pcGoogleId", false, "PC_GOOGLE_ID");
        public final static Property PendingEmail = new Property(21, String.class, "PendingEmail", false, "PENDING_EMAIL");
        public final static Property PyInitial = new Property(22, String.class, "pyInitial", false, "PY_INITIAL");
        public final static Property QuanPin = new Property(23, String.class, "quanPin", false, "QUAN_PIN");
        public final static Property LastModifyTime = new Property(24, Long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property IIdentityFlag = new Property(25, Long.class, "iIdentityFlag", false, "I_IDENTITY_FLAG");
    }

    /**
     * The session is kept so that attachEntity(AccountInfo) can attach it to each entity passed in.
     */
    public AccountInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses the current TABLENAME, which is "ACCOUNT_INFO" unless an earlier createTable call
        // with a name replaced it.
        createTable(db, ifNotExists, TABLENAME);
    }

    // A non-empty table name also replaces TABLENAME, which the index statement uses.
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Example: createTable(db, true, "ACCOUNT_INFO_2") sets TABLENAME to "ACCOUNT_INFO_2", so
        // the table and the index [IDX_ACCOUNT_INFO_PC_LINK_ID_ACCOUNT_INFO_2] are both created on
        // that name; a null or empty name keeps whatever TABLENAME already holds.
        if (!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        // The table statement is built from TABLENAME after any replacement, so the table and the
        // index below name the same table.
        String sql = buildTableSql(ifNotExists, TABLENAME);
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }

        // The index comes second because its statement names the table, and SQLite rejects an
        // index on a table that does not exist yet.
        sql = buildPcLinkIdIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    /**
     * Both the index name and its target table come from TABLENAME at call time, so each renamed
     * table gets its own index name, and calling this before createTable(…, tableName) targets the
     * previous table. With ifNotExists true, rerunning skips an existing index instead of failing.
     */
    public static String buildPcLinkIdIndexSql(boolean ifNotExists) {
        return "CREATE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_ACCOUNT_INFO_PC_LINK_ID_"
                + TABLENAME + "] ON [" + TABLENAME + "] (\"PC_LINK_ID\");";
    }

    /**
     * Builds the statement only; it takes the table name as a parameter and does not read or
     * change TABLENAME. With ifNotExists false, executing it against an existing table makes
     * SQLite report an error. The column order here must match the Properties ordinals, the
     * bindValues indexes and the readEntity offsets.
     */
    public static String buildTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID INTEGER PRIMARY KEY makes the column an alias of the SQLite rowid. This is why
        // updateKeyAfterInsert(entity, rowId) copies the row id into userId.
        return "CREATE TABLE " + (constraint + "\"" + tableName + "\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"_ID\" INTEGER," + // 1: _id
                "\"PC_LINK_ID\" TEXT," + // 2: pcLinkId
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"BIND_MOBILE\" TEXT," + // 4: bindMobile
                "\"BIND_EMAIL\" TEXT," + // 5: bindEmail
                "\"STATUS\" INTEGER," + // 6: status
                "\"SEX\" INTEGER," + // 7: sex
                "\"BIRTH_YEAR\" INTEGER," + // 8: birthYear
                "\"BIRTH_MONTH\" INTEGER," + // 9: birthMonth
                "\"BIRTH_DAY\" INTEGER," + // 10: birthDay
                "\"AGE\" INTEGER," + // 11: age
                "\"COUNTRY\" TEXT," + // 12: country
                "\"PROVINCE\" TEXT," + // 13: province
                "\"CITY\" TEXT," + // 14: city
                "\"SMALL_HEAD_IMG_URL\" TEXT," + // 15: smallHeadImgUrl
                "\"BIG_HEAD_IMG_URL\" TEXT," + // 16: bigHeadImgUrl
                "\"ORG_HEAD_IMG_URL\" TEXT," + // 17: orgHeadImgUrl
                "\"PC_VKUID\" TEXT," + // 18: pcVKUid
                "\"F_BUSER_ID\" TEXT," + // 19: fBUserID
                "\"PC_GOOGLE_ID\" TEXT," + // 20: pcGoogleId
                "\"PENDING_EMAIL\" TEXT," + // 21: PendingEmail
                "\"PY_INITIAL\" TEXT," + // 22: pyInitial
                "\"QUAN_PIN\" TEXT," + // 23: quanPin
                "\"LAST_MODIFY_TIME\" INTEGER," + // 24: lastModifyTime
                "\"I_IDENTITY_FLAG\" INTEGER);"); // 25: iIdentityFlag
    }

    /**
     * Fills the 26 parameters of a statement supplied by the base DAO from the entity's fields,
     * using bind index = Properties ordinal + 1 (userId at 1 through iIdentityFlag at 26). A null
     * stmt or entity returns without binding anything.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AccountInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first resets every parameter to NULL, so a field that is null in this entity
        // binds as NULL instead of keeping the value bound for the previous entity when the
        // statement is reused.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        // A null userId leaves USER_ID NULL, which on insert makes SQLite choose a new rowid;
        // updateKeyAfterInsert then stores that id in the entity.
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(2, _id);
        }
 
        String pcLinkId = entity.getPcLinkId();
        if (pcLinkId != null) {
            stmt.bindString(3, pcLinkId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            stmt.bindString(5, bindMobile);
        }
 
        String bindEmail = entity.getBindEmail();
        if (bindEmail != null) {
            stmt.bindString(6, bindEmail);
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        // Integer fields such as sex and the birth date parts widen to long for bindLong and are
        // read back with getInt in readEntity.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(8, sex);
        }
 
        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(9, birthYear);
        }
 
        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(10, birthMonth);
        }
 
        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(11, birthDay);
        }
 
        Long age = entity.getAge();
        if (age != null) {
            stmt.bindLong(12, age);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(14, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }
 
        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            stmt.bindString(16, smallHeadImgUrl);
        }
 
        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            stmt.bindString(17, bigHeadImgUrl);
        }
 
        String orgHeadImgUrl = entity.getOrgHeadImgUrl();
        if (orgHeadImgUrl != null) {
            stmt.bindString(18, orgHeadImgUrl);
        }
 
        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            stmt.bindString(19, pcVKUid);
        }
 
        String fBUserID = entity.getFBUserID();
        if (fBUserID != null) {
            stmt.bindString(20, fBUserID);
        }
 
        String pcGoogleId = entity.getPcGoogleId();
        if (pcGoogleId != null) {
            stmt.bindString(21, pcGoogleId);
        }
 
        String PendingEmail = entity.getPendingEmail();
        if (PendingEmail != null) {
            stmt.bindString(22, PendingEmail);
        }
 
        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(23, pyInitial);
        }
 
        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(24, quanPin);
        }
 
        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            stmt.bindLong(25, lastModifyTime);
        }
 
        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            stmt.bindLong(26, iIdentityFlag);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, against Android's SQLiteStatement; the two
     * overloads must stay in step with each other and with readEntity, or rows written through one
     * path will not read back correctly.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AccountInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(2, _id);
        }
 
        String pcLinkId = entity.getPcLinkId();
        if (pcLinkId != null) {
            stmt.bindString(3, pcLinkId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            stmt.bindString(5, bindMobile);
        }
 
        String bindEmail = entity.getBindEmail();
        if (bindEmail != null) {
            stmt.bindString(6, bindEmail);
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(8, sex);
        }
 
        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(9, birthYear);
        }
 
        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(10, birthMonth);
        }
 
        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(11, birthDay);
        }
 
        Long age = entity.getAge();
        if (age != null) {
            stmt.bindLong(12, age);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(14, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }
 
        String smallHeadImgUrl = entity.getSmallHeadImgUrl();
        if (smallHeadImgUrl != null) {
            stmt.bindString(16, smallHeadImgUrl);
        }
 
        String bigHeadImgUrl = entity.getBigHeadImgUrl();
        if (bigHeadImgUrl != null) {
            stmt.bindString(17, bigHeadImgUrl);
        }
 
        String orgHeadImgUrl = entity.getOrgHeadImgUrl();
        if (orgHeadImgUrl != null) {
            stmt.bindString(18, orgHeadImgUrl);
        }
 
        String pcVKUid = entity.getPcVKUid();
        if (pcVKUid != null) {
            stmt.bindString(19, pcVKUid);
        }
 
        String fBUserID = entity.getFBUserID();
        if (fBUserID != null) {
            stmt.bindString(20, fBUserID);
        }
 
        String pcGoogleId = entity.getPcGoogleId();
        if (pcGoogleId != null) {
            stmt.bindString(21, pcGoogleId);
        }
 
        String PendingEmail = entity.getPendingEmail();
        if (PendingEmail != null) {
            stmt.bindString(22, PendingEmail);
        }
 
        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(23, pyInitial);
        }
 
        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(24, quanPin);
        }
 
        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            stmt.bindLong(25, lastModifyTime);
        }
 
        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            stmt.bindLong(26, iIdentityFlag);
        }
    }

    /**
     * The base attach runs first; afterwards the entity holds the same session object as this DAO.
     */
    @Override
    public final void attachEntity(AccountInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Builds a new entity from 26 consecutive cursor columns starting at offset, in Properties
     * order. Example: with offset 0, userId comes from column 0 and iIdentityFlag from column 25;
     * with offset 5 they come from columns 5 through 30.
     */
    @Override
    public AccountInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before getLong, getInt or getString, so a NULL column
        // becomes a null field rather than a number.
        AccountInfo entity = new AccountInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pcLinkId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bindMobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bindEmail
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // birthYear
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // birthMonth
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // birthDay
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // age
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // country
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // province
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // city
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // smallHeadImgUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bigHeadImgUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // orgHeadImgUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // pcVKUid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // fBUserID
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // pcGoogleId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // PendingEmail
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pyInitial
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // quanPin
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // lastModifyTime
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25) // iIdentityFlag
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place from the same column layout; every field is
     * overwritten, so a NULL column clears a value the entity already held.
     */
    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // userId is overwritten too, so the entity's key follows the row read; the offsets match
        // the constructor version exactly.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.set_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPcLinkId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBindMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBindEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBirthYear(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBirthMonth(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBirthDay(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAge(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCountry(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProvince(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSmallHeadImgUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBigHeadImgUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOrgHeadImgUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPcVKUid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFBUserID(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPcGoogleId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPendingEmail(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPyInitial(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setQuanPin(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLastModifyTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setIIdentityFlag(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
     }

    /**
     * Example: inserting an entity whose userId is null into a table whose largest USER_ID is 41
     * normally yields rowId 42, which becomes userId 42 and is also returned as the key. An entity
     * inserted with userId 99 gets rowId 99, so the call leaves its key unchanged.
     */
    @Override
    public final Long updateKeyAfterInsert(AccountInfo entity, long rowId) {
        entity.setUserId(rowId);
        return rowId;
    }
    
    /**
     * Reads only the first of the entity's columns, so the key column must stay at offset 0 of the
     * layout.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * A null entity yields a null key here rather than an exception.
     */
    @Override
    public Long getKey(AccountInfo entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity directly, so a null entity throws
     * NullPointerException; a non-null entity whose userId is not yet set returns false.
     */
    @Override
    public boolean hasKey(AccountInfo entity) {
        return entity.getUserId() != null;
    }

    /**
     * Returning true tells the base DAO that update calls are allowed for these entities.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
