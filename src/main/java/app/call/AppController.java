/*
 * Drives application startup in two phases plus an auto-launch path. initOnAttach, which logs
 * itself as the attachBaseContext step, brings up ACRA crash reporting, global error handlers for
 * bolts Task and RxJava, AppCore, FileUtil and the logger. onCreate then wraps the Application in
 * a LanguageWrapper context, starts the core, records version upgrades, registers receivers and
 * refresh-layout defaults, configures the tracking Agent and starts the keep-alive and business
 * services. onAutoLaunch repeats the context, Agent and resource setup with a differently wrapped
 * context and reports an "auto" launch, and launchMain runs it before opening MainActivity.
 */
package app.call;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.cylerix.common.view.smartrefresh.foot.ClassicsFooter;
import com.cylerix.common.view.smartrefresh.head.SmartRefreshBaseTimeHeader;
import com.cylerix.core.AppCore;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.model.CatchedException;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.push.PushHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.core.utils.MLogHelper;
import com.cylerix.core.utils.Resource;
import com.cylerix.dearcall.receiver.NetConnectChange;
import com.cylerix.dearcall.service.BusinessService;
import com.cylerix.dearcall.service.KeepLiveService;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.concurrent.Callable;

import com.cylerix.core.module.contact.ContactManager;
import app.keepalive.core.KeepAliveManager;
import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.AppInfo;
import com.cylerix.core.utils.Logger;
import app.tracking.agent.Agent;
import app.ui.base2.RouterUtil;
import app.hook.HookDispatcher;
import app.ui.base.AppManager;
import app.util2.CrashGuard;
import app.util2.ErrorMessageUtil;
import app.util2.LanguageWrapper;
import app.util2.ToastUtil;
import app.telephony.AvatarColorCache;
import io.reactivex.plugins.RxJavaPlugins;
import bolts.Task;

import org.acra.ACRA;

public class AppController {

    /**
     * ACRA.init runs first and inside a Throwable catch, so a reporting failure cannot abort
     * startup, and the Task handler below finds ACRA set up when it calls getErrorReporter.
     * FileUtil.setContext runs before initLogger, which asks FileUtil for its log directories.
     */
    public static void initOnAttach(Application app) {
        Logger.info("AppController", "attachBaseContext start");
        try {
            ACRA.init(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Errors from Task are wrapped with their stack trace and sent to ACRA. A null
        // error is ignored, and a failure while reporting is only printed, so the handler does not
        // throw.
        Task.setUnobservedExceptionHandler((t, e) -> {
            if (e == null) {
                return;
            }
            try {
                Exception exception = new CatchedException(MLogHelper.getStackTraceString(e));
                ACRA.getErrorReporter().handleException(exception, AppsFlyerConfig.debug);
                if (AppsFlyerConfig.debug) {
                    exception.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        });
        // With a handler installed, RxJava passes undeliverable errors here instead of to the
        // thread's uncaught exception handler, so they are only logged, and printed in debug
        // builds.
        RxJavaPlugins.setErrorHandler((Throwable throwable) -> {
            Logger.error("onRxJavaErrorHandler", MLogHelper.getStackTraceString(throwable));
            if (AppsFlyerConfig.debug) {
                throwable.printStackTrace();
            }
        });
        AppCore.getInstance().init(app);
        FileUtil.setContext(app);
        initLogger(app);
        CrashGuard.installCrashHandler();
        Logger.info("AppController", "attachBaseContext end");
    }

    public static void onReserved(Application app) {
    }

    /**
     * Chooses the Agent setup by AppsFlyerConfig.kidsMode: a fixed kids endpoint through
     * initFromDevice, or the ServiceAddress URL, port and key through init; both pass the saved
     * language and the LanguageUtil language id.
     */
    public static void configureService(Context context) {
        if (AppsFlyerConfig.kidsMode) {
            Agent.getInstance().initFromDevice(context, "https://api.data.example/kids/api", LanguageUtil.getSavedLanguage(), "", LanguageUtil.getIggLanguageId(context));
        } else {
            Agent.getInstance().init(context, ServiceAddress.getAgentUrl(), LanguageUtil.getSavedLanguage(), "", ServiceAddress.getServicePort(), ServiceAddress.getAppKey(), LanguageUtil.getIggLanguageId(context));
        }
        // Only a positive user id is bound; 0 or a negative id leaves the Agent without one.
        if (CoreService.getInstance().getAccountModule().getUserId() > 0) {
            Agent.getInstance().bindUserId(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
        }
        if (AppsFlyerConfig.debug) {
            Agent.getInstance().setReportLimit(1);
        }
        // The cast requires context to be an Application; onCreate passes the Application itself
        // and onAutoLaunch passes getApplicationContext().
        AppStubs.attachPlaceholder((Application) context);
    }

    /**
     * Initialises KeepAliveManager for KeepLiveService with 180 * 1000 = 180000, clears
     * KeepLiveService.sShouldStopService, and only then starts it, so the flag is already false
     * when start is called.
     */
    public static void startKeepAlive(Application app) {
        KeepAliveManager.init(app, KeepLiveService.class, 180 * 1000);
        KeepLiveService.sShouldStopService = false;
        KeepAliveManager.start(KeepLiveService.class);
        PermanentService.startIfEnabled(app);
    }

    /**
     * A failure in init or setLogDirs is written with Logger.log and printed, never rethrown, so
     * startup goes on.
     */
    public static void initLogger(Application app) {
        try {
            Logger.init(app);
            Logger.setLogDirs(FileUtil.getUiLogDir(), FileUtil.getLogFilePath());
        } catch (Exception e) {
            Logger.log(MLogHelper.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Runs on Task.UI_THREAD_EXECUTOR, posted to the main looper. A WebView is created and
     * destroyed only on API 24+ when LanguageUtil.needsUpdate() is true, and any exception from
     * that is ignored. The elapsed milliseconds are logged either way.
     */
    public static void warmUpWebView(final Application app) {
        Task.call(((Callable<Void>) () -> {
            long start = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && LanguageUtil.needsUpdate()) {
                try {
                    WebView webView = new WebView(app);
                    webView.destroy();
                } catch (Exception ignore) {
                }
            }
            Logger.info("AppController", String.valueOf(System.currentTimeMillis() - start));
            return null;
        }), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The LanguageWrapper context (wrapped with false) goes to AppCore, FileUtil, ToastUtil,
     * ErrorMessageUtil and Resource, replacing the plain Application that initOnAttach gave
     * FileUtil. Registration, receivers, Agent setup and services use the Application itself.
     * AppCore.init runs again at the end with the wrapped context.
     */
    public static void onCreate(Application app) {
        Logger.info("AppController", "onCreate start");
        Context context = LanguageWrapper.wrapContext(app, false);
        AppManager.getInstance().register(app);
        startCore(context);
        AvatarColorCache.init(FileUtil.getImagesCacheDir(), app);
        FileUtil.setContext(context);
        ToastUtil.setAppContext(context);
        ErrorMessageUtil.setAppContext(context);
        checkVersionUpgrade(app);
        warmUpWebView(app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetConnectChange.register(app);
        }
        RouterUtil.init();
        initRefreshLayouts();
        configureService(app);
        HookDispatcher.show(app);
        startKeepAlive(app);
        BusinessService.startService(app);
        FirebaseAnalyticsHelper.init(app);
        ContactManager.init(app);
        AppCore.getInstance().init(context);
        Resource.getInstance().init(context);
        Logger.info("AppController", "onCreate end");
    }

    public static void startCore(Context context) {
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
    }

    /**
     * onAutoLaunch runs first, so the wrapped context, Agent and push registration are set up
     * before MainActivity is started.
     */
    public static void launchMain(Context context) {
        onAutoLaunch(context);
        MainActivity.startMainActivity(context);
    }

    /**
     * Trace, first run at version 120 with nothing stored: app_last_auth_version_ is seeded with
     * 0, then 0 != 120 clears the update check time and stores 120 without setting app_is_update.
     * Upgrade from 110 to 120: the auth key is seeded with 110 if it was still 0, 120 is stored
     * and app_is_update becomes true. Same version: only the auth seeding can happen.
     * app_is_update is never cleared here.
     */
    public static void checkVersionUpgrade(Application app) {
        ConfigUtil config = ConfigMng.getInstance();
        int lastVersion = config.getInt("app_last_login_version", 0);
        int nowVersion = AppInfo.getVersionCode(app);
        if (config.getInt("app_last_auth_version_", 0) == 0) {
            config.putInt("app_last_auth_version_", lastVersion);
            config.commitChanges();
        }
        if (lastVersion != nowVersion) {
            clearUpdateCheckTime(lastVersion);
            config.putInt("app_last_login_version", nowVersion);
            Logger.log("AppController: upgrade from " + lastVersion + " to " + nowVersion);
            if (lastVersion != 0) {
                config.putBoolean("app_is_update", true);
            }
            config.commitChanges();
        }
    }

    /**
     * Installs process-wide defaults, so every SmartRefreshLayout that sets no header or footer of
     * its own gets a SmartRefreshBaseTimeHeader and a ClassicsFooter built for its context.
     */
    public static void initRefreshLayouts() {
        DefaultRefreshHeaderCreator defaultRefreshHeaderCreator = new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new SmartRefreshBaseTimeHeader(context);
            }
        };
        DefaultRefreshFooterCreator defaultRefreshFooterCreator = (context, layout) -> {
            return new ClassicsFooter(context);
        };

        SmartRefreshLayout.setDefaultRefreshHeaderCreator(defaultRefreshHeaderCreator);
        SmartRefreshLayout.setDefaultRefreshFooterCreator(defaultRefreshFooterCreator);
    }

    /**
     * lastVersion is not read; app_update_checktime is removed whatever the previous version was.
     */
    public static void clearUpdateCheckTime(int lastVersion) {
        ConfigMng.getInstance().remove("app_update_checktime");
    }

    /**
     * Unlike onCreate, this wraps with true and starts from AppInfo.getAppContext(context),
     * re-points ErrorMessageUtil, ToastUtil and Resource at that context and reruns
     * configureService. Mark types are fetched with a null callback, so no result comes back to
     * this method.
     */
    public static void onAutoLaunch(Context context) {
        Context newContext = LanguageWrapper.wrapContext(AppInfo.getAppContext(context), true);
        ErrorMessageUtil.setAppContext(newContext);
        ToastUtil.setAppContext(newContext);
        configureService(context.getApplicationContext());
        Resource.getInstance().init(newContext);
        LaunchEvent.onEventForNowPost("auto", true);
        InteractLaunchEvent.onEvent("auto", true, true);
        PushHelper.getInstance(newContext).registerPush();
        CoreService.getInstance().getCallModule().getMarkRepository().fetchMarkTypes((ApiCallback) null);
        PermanentService.refreshNotification(newContext);
    }
}
