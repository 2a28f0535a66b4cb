/*
 * Application subclass that installs multidex and starts AppController as early as the process
 * allows. It then publishes itself as a static singleton and forwards memory-pressure callbacks to
 * Glide's image cache. attachBaseContext runs before onCreate, so multidex is in place before
 * AppController.initOnAttach and before any onCreate work.
 */
package com.cylerix.dearcall;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.cylerix.core.utils.MLogHelper;
import com.cylerix.dearcall.acra.CustomACRACrashSend;
import com.bumptech.glide.Glide;
import app.call.AppController;
import app.call.AppDefaults;
import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;

import org.acra.annotation.AcraCore;

/**
 * ACRA builds reports through CustomACRACrashSend and reads build settings from AppDefaults.
 */
@AcraCore(
        buildConfigClass = AppDefaults.class,
        reportSenderFactoryClasses = {CustomACRACrashSend.class}
)
public class App extends Application {

    // Null until onCreate assigns it, so getApp returns null if called earlier, for example from
    // attachBaseContext.
    public static App instance;

    static {
        // Static initializer that runs once when the class loads, before any lifecycle callback.
        AppsFlyerConfig.isDebug = false;
        AppsFlyerConfig.isTracking = true;
    }

    public static Application getApp() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.i(" installMultiDex(base); start");
        installMultiDex2(base);
        Logger.i(" installMultiDex(base); end");
        AppController.initOnAttach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppController.onCreate(this);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppController.onReserved(this);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
    }

    // Exceptions from MultiDex.install are logged and swallowed, so startup continues.
    public static void installMultiDex2(Context context) {
        try {
            MultiDex.install(context);
        } catch (Exception e) {
            Logger.e("installMultiDex", MLogHelper.getStackTraceString(e));
        }
    }
}
