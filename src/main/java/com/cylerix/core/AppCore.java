package com.cylerix.core;

import android.content.Context;

import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.utils.AppInfo;

/**
 * The core's entry point: holds the one IAppServiceManager, takes the application context
 * (init) and starts ConfigService and CoreService through it (start).
 */
public class AppCore {
    private static final AppCore INSTANCE = new AppCore();

    private final IAppServiceManager serviceManager = new ServiceManager();

    private AppCore() {
    }

    public static AppCore getInstance() {
        return INSTANCE;
    }

    /**
     * Safe to call more than once; a null context keeps the one set before.
     */
    public void init(Context context) {
        serviceManager.setContext(AppInfo.getAppContext(context));
    }

    public void start() {
        serviceManager.start();
    }

    public <T extends BaseModuleService> T getService(Class<T> service) {
        return serviceManager.getService(service);
    }
}
