/*
 * Static helpers that report facts about the device and act on it through Android system services,
 * each taking a Context. Most of them return a neutral value such as "", null or false for a null
 * context instead of throwing. getLanguage and getCountry read the process's default locale, while
 * the getSystem methods read the system configuration. No state is kept between calls.
 */
package com.cylerix.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.File;
import java.util.Locale;

/**
 * Device facts for request headers and reports: the Android id, network state, locales (the
 * getSystem... methods read the system configuration, which an in-app language does not change),
 * the storage root, camera presence and waking the screen. useLegacySchema is true where the
 * database open helpers can take the API 11 error-handler constructor.
 */
public class DeviceIdUtil {

    /**
     * Returns "" for a null context or a missing Android id, never null.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns "none" when not connected, "wifi" or "mobile" for those types, and otherwise the
     * lower-cased type name.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Locale.US keeps the lower-casing independent of the user's language.
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * The default locale of the process, unlike getSystemLocale.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static Locale getSystemLocale() {
        return getConfigurationLocale(Resources.getSystem().getConfiguration());
    }

    public static String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    /**
     * On API 24 and later the first locale of the list is used; older versions have only the
     * single locale field.
     */
    public static Locale getConfigurationLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static String getStoragePath(Context context) {
        if (context == null) {
            return null;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the path falls
        // back to internal storage.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean hasCamera(Context context) {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void lightUpScreen(Context context) {
        if (context == null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Nothing is done when the screen is already interactive.
        if (pm == null || pm.isInteractive()) {
            return;
        }
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:lightUpScreen");
        // The timeout releases the lock after 3000 ms, so callers never release it themselves.
        lock.acquire(3000L);
    }

    public static boolean useLegacySchema() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Null when the context, the connectivity service or an active network is missing.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
