/*
 * Reads system settings to tell whether AccessibilityKeepService is enabled and whether overlays
 * are allowed, and opens the accessibility settings screen. Each of the other one-line methods
 * forwards to one of these three.
 */
package app.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cylerix.dearcall.service.AccessibilityKeepService;

/**
 * Whether the app's AccessibilityKeepService is enabled in the system accessibility settings
 * (isAccessibilityEnabled and its aliases), whether the app may draw overlays, and opening the
 * accessibility settings screen.
 */
public class AccessibilityUtils {

    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // The setting lists the enabled services as flattened component names separated by ':',
        // and is null or empty when none is on.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, AccessibilityKeepService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // unflattenFromString expands a short ".Class" name and returns null for a malformed
            // entry, and null never equals the service.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceEnabled(Context context) {
        return isAccessibilityEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isAccessibilityEnabled(context);
    }

    public static boolean isGranted(Context context) {
        return isAccessibilityEnabled(context);
    }

    public static boolean isPermissionGranted(Context context) {
        return isAccessibilityEnabled(context);
    }

    public static boolean hasPermission(Context context) {
        return isAccessibilityEnabled(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 overlay permission is granted at install, so it is reported as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context != null && Settings.canDrawOverlays(context);
    }

    public static boolean hasFloatPermission(Context context) {
        return hasOverlayPermission(context);
    }

    public static void requestPermission(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A device without this settings screen throws here; the failure is only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launch(Context context) {
        requestPermission(context);
    }
}
