/*
 * Gives each user a separate call database at <databases dir>/<user id>/call.db. The user id comes
 * from AccountModule, and switching users closes the previous user's database. All opening and
 * closing happens under one lock. getDaoSession reads the current user id and reopens the database
 * whenever that id differs from the open one or any handle is missing. release drops the session,
 * the master and the helper. switchUser then builds new ones, so nothing from the previous user
 * stays open.
 */
package com.cylerix.core.module.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.dao.DaoMasterCall;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.module.CoreService;

import com.cylerix.core.utils.DeviceIdUtil;
import com.cylerix.core.utils.Logger;

public class CallDB {
    /**
     * Guards every handle below; getDaoSession holds it while calling switchUser, which locks it
     * again, and this works because Java monitors are reentrant.
     */
    public final Object lock = new Object();
    /**
     * Id of the user whose database is open. It starts at 0, but needsReopen still returns true at
     * first because database is null.
     */
    public long dbUserId;
    public Context context;
    public SQLiteDatabase baseDatabase;
    public SQLiteDatabase database;
    public DaoMasterCall.DevOpenHelper openHelper;
    public DaoMasterCall daoMaster;
    public DaoSessionCall daoSession;
    /**
     * Shared by every openDatabase call on this instance and never reset, so at most 10 retries
     * happen over its lifetime.
     */
    public int retryCount = 10;

    public CallDB(SQLiteDatabase baseDatabase, Context context) {
        this.baseDatabase = baseDatabase;
        this.context = context;
    }

    /**
     * 切换用户
     */
    public final void switchUser(long userId) {
        // With no base database nothing is opened, so getDaoSession returns whatever session
        // already exists, possibly null.
        if (baseDatabase == null) return;

        synchronized (lock) {
            // Checked again under the lock, because another thread may have switched to this user
            // already.
            if (!needsReopen(userId)) return;

            release();
            dbUserId = userId;
            // Example: user 42 gives <app data dir>/databases/42/call.db.
            String dbPath = DbModule.getUserDatabaseDir(context, dbUserId) + "call.db";
            // Which helper constructor is used depends on DeviceIdUtil.useLegacySchema().
            if (DeviceIdUtil.useLegacySchema()) {
                openHelper = new DaoMasterCall.DevOpenHelper(context, dbPath, null, 11);
            } else {
                openHelper = new DaoMasterCall.DevOpenHelper(context, dbPath, null);
            }
            openDatabase(openHelper);
            daoMaster = new DaoMasterCall(database);
            daoSession = daoMaster.newSession();
        }
    }

    public DaoSessionCall getDaoSession() {
        // Read before taking the lock, so the account query does not run while the lock is held.
        long userId = CoreService.getInstance().getAccountModule().getUserId();
        synchronized (lock) {
            if (needsReopen(userId)) {
                switchUser(userId);
            }
            return daoSession;
        }
    }

    public final boolean needsReopen(long dbUserId) {
        return database == null || daoSession == null || daoMaster == null || this.dbUserId != dbUserId;
    }

    /**
     * On failure it calls itself until retryCount runs out. Each failed level logs its own error
     * after the nested attempt returns. If every attempt fails, database stays null.
     */
    public final void openDatabase(DaoMasterCall.DevOpenHelper devOpenHelper) {
        try {
            database = devOpenHelper.getWritableDatabase();
        } catch (Throwable throwable) {
            if (retryCount-- > 0)
                openDatabase(devOpenHelper);
            Logger.debug("openUserDatabase DaoMaster Throwable : " + throwable.getMessage());
        }
    }

    /**
     * 释放DAO
     */
    public final void release() {
        if (daoSession != null) {
            // Clears cached entities so objects loaded for the previous user are not handed out
            // again.
            daoSession.clearIdentityScopes();
            daoSession = null;
        }
        if (daoMaster != null) {
            daoMaster = null;
        }
        if (openHelper != null) {
            // Closing the helper closes the database it opened, which is why database is only set
            // to null afterwards.
            openHelper.close();
            openHelper = null;
        }
        database = null;
    }
}
