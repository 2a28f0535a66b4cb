/*
 * Owns the app's SQLite access through greenDAO. When the module is created, it opens the shared
 * system database link_sys.db, which AccountModule reads through getSysDaoSession. It also builds
 * a CallDB that opens each user's own call database when needed. Both database paths sit under
 * <app data dir>/databases/. For the call database, getCallDaoSession delegates to CallDB, which
 * reopens the file when the logged-in user changes. SQL logging in greenDAO is turned on for every
 * non-release build.
 */
package com.cylerix.core.module.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.dao.DaoMasterSys;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.DaoSessionSys;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.DeviceIdUtil;
import com.cylerix.core.utils.Logger;

import java.io.File;

import org.greenrobot.greendao.query.QueryBuilder;

import org.acra.ACRA;

public class DbModule extends CoreServiceModule<BussJNIListener> {
    /**
     * 默认重试次数
     */
    public int retryCount = 10;
    /**
     * Writable system database, or null when every open attempt failed.
     */
    public SQLiteDatabase database;
    public DaoMasterSys daoMaster;
    public DaoSessionSys daoSession;
    public CallDB callDb;


    /**
     * Example: user 42 gives <app data dir>/databases/42/.
     */
    public static String getUserDatabaseDir(Context context, long userId) {
        return getDatabaseDir(context) + userId + File.separator;
    }

    public DaoSessionCall getCallDaoSession() {
        return callDb.getDaoSession();
    }

    public DaoSessionSys getSysDaoSession() {
        return daoSession;
    }

    public final void openSysDatabase() {
        // Example: <app data dir>/databases/link_sys.db, shared by all users.
        String dbPath = getDatabaseDir(mContext) + "link_sys.db";

        DaoMasterSys.DevOpenHelper devOpenHelper;
        // The helper constructor is chosen by DeviceIdUtil.useLegacySchema(), the same way as in
        // CallDB.
        if (DeviceIdUtil.useLegacySchema()) {
            devOpenHelper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null, 11);
        } else {
            devOpenHelper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null);
        }

        openDatabase(devOpenHelper);
        daoMaster = new DaoMasterSys(database);
        daoSession = daoMaster.newSession();
    }

    public static String getDatabaseDir(Context context) {
        return context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public void onCreate(CoreService coreService, Context context) {
        super.onCreate(coreService, context);
        try {
            // Any exception is printed and swallowed. The module then stays created but without a
            // session, and callDb may be left null.
            openSysDatabase();
            new UserDB(database, mContext);
            // CallDB receives the system database only so it can refuse to open when it is null.
            callDb = new CallDB(database, mContext);
            // These greenDAO flags are static, so they apply to every query builder in the
            // process, not just this module's.
            QueryBuilder.LOG_SQL = !AppsFlyerConfig.RELEASE;
            QueryBuilder.LOG_VALUES = !AppsFlyerConfig.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("GameTalk, DbModule init");
    }

    /**
     * 打开链路管理信息存储库
     */
    public final void openDatabase(DaoMasterSys.DevOpenHelper devOpenHelper) {
        // Retries by recursion until retryCount runs out. Failures are reported to ACRA only in
        // debug builds, but every failed level is logged.
        try {
            database = devOpenHelper.getWritableDatabase();
        } catch (Throwable throwable) {
            if (retryCount-- > 0)
                openDatabase(devOpenHelper);
            if (AppsFlyerConfig.DEBUG) {
                ACRA.getErrorReporter().handleException(throwable, false);
            }
            Logger.log("DbModule", "openSysDatabase DaoMasterSys Throwable : " + throwable.getMessage());
        }
    }
}
