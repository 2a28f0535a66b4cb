/*
 * Gives the rest of the app one entry point to the account, login, database, call, call-log and
 * contact modules. Every getter except getDbModule delegates to getModule on each call.
 * getDbModule instead builds its module once and caches it. The instance itself is looked up
 * lazily and kept in a static field. start only starts the shared service manager when it is not
 * already running, so calling it twice is harmless.
 */
package com.cylerix.core.module;

import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.module.account.AccountModule;
import com.cylerix.core.module.account.DbModule;
import com.cylerix.core.module.account.LoginModule;
import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.call.CallModule;
import com.cylerix.core.module.call.model.database.CallDatabaseModule;
import com.cylerix.core.module.calllog.CallLogModule;
import com.cylerix.core.module.contact.ContactModule;

public class CoreService extends BaseModuleService {

    /**
     * Filled on the first getInstance call and reused after that.
     */
    public static CoreService instance;

    public static CoreService getInstance() {
        if (null == instance) {
            instance = BaseModuleService.getInstance(CoreService.class);
        }
        return instance;
    }

    @Override
    public void init(IAppServiceManager serviceManager) {
        super.init(serviceManager);
        serviceManager.isStarted();
    }

    /**
     * Starts the service manager (and with it ConfigService and CoreService) unless AppCore.start
     * has already done so.
     */
    public void start() {
        if (!appServiceManager.isStarted()) {
            appServiceManager.start();
        }
    }

    public AccountModule getAccountModule() {
        return getModule(AccountModule.class);
    }

    public CallDatabaseModule getCallDatabaseModule() {
        return getModule(CallDatabaseModule.class);
    }

    public CallLogModule getCallLogModule() {
        return getModule(CallLogModule.class);
    }

    public CallModule getCallModule() {
        return getModule(CallModule.class);
    }

    public ContactModule getContactModule() {
        return getModule(ContactModule.class);
    }

    /**
     * Volatile so that a thread skipping the lock in getDbModule sees a fully published module.
     */
    public volatile DbModule dbModule;

    /**
     * Double-checked locking on DbModule.class: the outer check avoids locking once the field is
     * set, and the inner check stops two threads that both saw null from building two modules.
     */
    public DbModule getDbModule() {
        if (dbModule == null) {
            synchronized (DbModule.class) {
                if (dbModule == null) {
                    dbModule = createModule(DbModule.class);
                }
            }
        }
        return dbModule;
    }

    public LoginModule getLoginModule() {
        return getModule(LoginModule.class);
    }
}
