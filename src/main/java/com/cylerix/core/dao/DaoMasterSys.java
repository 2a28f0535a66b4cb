/*
 * Sets up the system database, which holds three account tables. It follows the same open, create
 * and upgrade path as the call database, with its version derived from UpdateDbSystem.SQL. The
 * master registers the three DAO classes, and each DaoSessionSys clones their configs.
 */
package com.cylerix.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.core.dao.helper.UpdateDbSystem;

import com.cylerix.core.utils.Logger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMasterSys extends AbstractDaoMaster {

    /**
     * Version equals the number of system upgrade statements plus one; appending an entry to
     * UpdateDbSystem.SQL triggers onUpgrade on existing installs, for example 2 entries give
     * version 3.
     */
    public static final int SCHEMA_VERSION = UpdateDbSystem.SQL.length + 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created only if absent when ifNotExists is true, so a second run does not
        // fail.
        com.cylerix.core.dao.AccountInfoDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.AccountHelpInfoDao.createTable(db, ifNotExists);
        com.cylerix.core.dao.AccountSettingDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory) {
            // No error handler is installed on this path; concrete subclasses must implement
            // onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.info("DaoMasterSys: version = " + SCHEMA_VERSION);
            // Called by SQLiteOpenHelper only when the database file is new.
            createAllTables(new StandardDatabase(db), true);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // Ignores the version argument and opens at SCHEMA_VERSION, installing
            // LinkDatabaseErrorHandler through the API 11 constructor.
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
            Logger.debug("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
            // Migration is left entirely to DbUpdateHelper.upgradeSystemDb, which receives both
            // version numbers.
            DbUpdateHelper.upgradeSystemDb(db, oldVersion, newVersion);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // Unlike the three-argument constructor, this one ends with LinkDatabaseErrorHandler
            // installed.
            super(context, name, factory, version);
        }
    }

    public DaoMasterSys(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterSys(Database db) {
        // DaoSessionSys clones the configs registered here; an unregistered DAO would leave it
        // with a null config.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountInfoDao.class);
        registerDaoClass(AccountHelpInfoDao.class);
        registerDaoClass(AccountSettingDao.class);
    }

    public DaoSessionSys newSession() {
        return new DaoSessionSys(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSessionSys newSession(IdentityScopeType type) {
        return new DaoSessionSys(db, type, daoConfigMap);
    }

    /**
     * Made public so callers outside subclasses can register further configs.
     */
    @Override
    public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

}
