package app.keepalive.core;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.cylerix.core.utils.Logger;
import com.cylerix.core.utils.MLogHelper;

/**
 * Starts the keep-alive work service. init records the application, the work service and the
 * interval at which it is to be woken again (the work service arms its own restart alarm, every
 * 3 minutes, the 180 s the app asks for); start launches the service, which then keeps itself
 * going until it is told to stop.
 */
public class KeepAliveManager {

    public static Application app;
    public static Class<? extends Service> serviceClass;
    public static long wakeUpIntervalMs;

    public static void init(Application application, Class<? extends Service> service, long intervalMs) {
        app = application;
        serviceClass = service;
        wakeUpIntervalMs = intervalMs;
    }

    /**
     * Does nothing before init. A start the system refuses (a background start on API 26+) is
     * logged, and the service is left to its next wake-up.
     */
    public static void start(Class<? extends Service> service) {
        if (app == null) {
            return;
        }
        try {
            app.startService(new Intent(app, service));
        } catch (Exception e) {
            Logger.e("KeepAliveManager", MLogHelper.getStackTraceString(e));
        }
    }
}
