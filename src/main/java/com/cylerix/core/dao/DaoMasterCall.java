/*
 * Sets up the call database. SCHEMA_VERSION is derived from the upgrade SQL list. The OpenHelper
 * classes create the SQLite file at that version or hand older files to
 * DbUpdateHelper.upgradeCallDb. A DaoMasterCall wrapped around the opened database registers the
 * twelve DAO classes whose configs every DaoSessionCall clones. A session therefore needs a
 * master, and a master needs a database already opened through a helper.
 */
package com.cylerix.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.core.dao.helper.UpdateDbCall;

import com.cylerix.core.utils.Logger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMasterCall extends AbstractDaoMaster {

   /**
    * One more than the number of upgrade statements, so each entry added to UpdateDbCall.SQL
    * raises the version and makes SQLiteOpenHelper call onUpgrade on existing files; with 5
    * entries the version is 6, with none it is 1.
    */
   public static final int SCHEMA_VERSION = UpdateDbCall.SQL.length + 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables already present are left untouched and no error is raised;
        // a table added here also needs its DAO registered in the constructor before sessions can
        // reach it.
        com.cylerix.core.dao.BlackNumberDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.InterceptedNumberDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.PostNumberDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.GuideNumberDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.MarkInfoDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.MarkItemDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.MarkTypeDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.WhiteNumberDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.NonTraceCallsDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.PrivateContactDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.TopContactDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.CallNameInfoDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Opens at SCHEMA_VERSION with no custom error handler; onUpgrade stays abstract in
         * SQLiteOpenHelper, so a concrete subclass must supply it.
         */
        public OpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.info("DaoMasterCall: version = " + SCHEMA_VERSION);
            // Runs only for a file with no version yet, creating every call table in one pass.
            createAllTables(new StandardDatabase(db), true);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            Logger.debug("DaoMasterCall: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The whole range from oldVersion to newVersion is handed to DbUpdateHelper in one
            // call; nothing is dropped or recreated here.
            Logger.debug("DaoMasterCall: Upgrading from version " + oldVersion + " to " + newVersion);
            DbUpdateHelper.upgradeCallDb(db, oldVersion, newVersion);
        }

        /**
         * Routes through the four-argument OpenHelper constructor, so only this variant gets
         * LinkDatabaseErrorHandler.
         */
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
    }

    public DaoMasterCall(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterCall(Database db) {
        // Each registration builds a DaoConfig into daoConfigMap; DaoSessionCall clones every
        // entry by class, so a DAO left out here makes its get return null and the session
        // constructor fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BlackNumberDao.class);
        registerDaoClass(InterceptedNumberDao.class);
        registerDaoClass(PostNumberDao.class);
        registerDaoClass(GuideNumberDao.class);
        registerDaoClass(MarkInfoDao.class);
        registerDaoClass(MarkItemDao.class);
        registerDaoClass(MarkTypeDao.class);
        registerDaoClass(com.cylerix.core.dao.WhiteNumberDao.class);
        registerDaoClass(com.cylerix.core.dao.NonTraceCallsDao.class);
        registerDaoClass(com.cylerix.core.dao.PrivateContactDao.class);
        registerDaoClass(com.cylerix.core.dao.TopContactDao.class);
        registerDaoClass(CallNameInfoDao.class);
    }

    public DaoSessionCall newSession() {
        // Session scope caches loaded entities per session.
        return new DaoSessionCall(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSessionCall newSession(IdentityScopeType type) {
        return new DaoSessionCall(db, type, daoConfigMap);
    }

    @Override
    public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

}
