/*
 * Reports permission states as ints. Overlays are checked with Settings.canDrawOverlays from API
 * 23, or with an app op before that. The MIUI-only states use app ops read through a hidden
 * AppOpsManager method called by reflection, and the battery state uses PowerManager. Each getter
 * reads the system afresh, and the alias methods only forward. openSettings tries the MIUI editor
 * intent first and falls back to the app details screen when no activity takes it.
 */
package app.permission.rom;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Per-ROM permission states: 1 = granted, 0 = not granted, -1 = could not be read. The
 * lock-screen-show and background-popup states are MIUI app ops and read 1 on other ROMs. States
 * are read on every call, so resetState has nothing to clear. The open/request methods open the
 * MIUI permission editor for this app, or the app details screen where that is missing.
 */
public class FloatPermissionState {
    /**
     * App op codes passed to checkOp; the two above 10000 are only checked when DeviceUtil reports
     * MIUI.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;
    private static final int OP_SHOW_WHEN_LOCKED = 10020;
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    public static int getState(Context context) {
        if (context == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the public settings call answers directly, so the app op is read only on
            // older versions.
            return Settings.canDrawOverlays(context) ? 1 : 0;
        }
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    public static int getFloatState(Context context) {
        return getState(context);
    }

    public static int checkState(Context context) {
        return getState(context);
    }

    public static int getLockScreenState(Context context) {
        // Other ROMs report granted rather than -1 for this op.
        if (!DeviceUtil.isMiui()) {
            return 1;
        }
        return checkOp(context, OP_SHOW_WHEN_LOCKED);
    }

    public static int getLockScreenShowState(Context context) {
        return getLockScreenState(context);
    }

    public static int lockScreenState(Context context) {
        return getLockScreenState(context);
    }

    public static int getLockState(Context context) {
        return getLockScreenState(context);
    }

    public static int getBackgroundPopupState(Context context) {
        if (!DeviceUtil.isMiui()) {
            return 1;
        }
        return checkOp(context, OP_BACKGROUND_START_ACTIVITY);
    }

    public static int backgroundStartState(Context context) {
        return getBackgroundPopupState(context);
    }

    public static int getBatteryWhitelistState(Context context) {
        if (context == null) {
            return -1;
        }
        // Battery-optimisation exemption exists from API 23, so earlier versions report granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return -1;
        }
        // Tells whether this package is exempt; a null PowerManager gives -1 instead.
        return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? 1 : 0;
    }

    public static void resetState(Context context) {
    }

    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // start returns false when no activity handles the MIUI action, and then the app details
        // screen is opened; a failure there is ignored.
        if (!start(context, intent)) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            start(context, details);
        }
    }

    public static void openPermissionSettings(Context context) {
        openSettings(context);
    }

    public static void requestFloatPermission(Context context) {
        openSettings(context);
    }

    public static void requestPermission(Context context) {
        openSettings(context);
    }

    private static boolean start(Context context, Intent intent) {
        // The flag is added to the caller's own intent, since starting from a context that is not
        // an activity needs it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int checkOp(Context context, int op) {
        if (context == null) {
            return -1;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow(int, int, String) is not public API, so it is looked up by
            // reflection; a missing method or a refused call lands in the catch and gives -1.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            // Any mode other than MODE_ALLOWED reads as not granted; for example, an op left at
            // MODE_DEFAULT gives 0.
            return mode == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
