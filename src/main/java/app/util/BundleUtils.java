/*
 * These static helpers stand alone and share no state, and most return a neutral value on null
 * input. The permission-return methods all end in backToApp, which chooses its intent by the kind
 * of context. The process and service checks ask ActivityManager. hideKeyboardOnTouch uses
 * isInside to test a touch against each given view in screen coordinates.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Small app helpers. backToApp, returnToApp and clearRequestState are the step that ends a
 * permission poll: they bring the app's screen back to the front after the user granted something
 * in a system settings screen (an Activity is reordered to the front, any other context opens the
 * launch intent). isAppReady is true while the app process is in the foreground.
 */
public class BundleUtils {

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A separator goes before every pair but the first, so keys a=1 and b=2 give {a=1,
            // b=2}.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    public static String toDebugString(Bundle bundle) {
        return bundleToString(bundle);
    }

    public static void backToApp(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        if (context instanceof Activity) {
            // Starting the activity's own class with reorder-to-front brings its existing instance
            // forward instead of stacking a new one.
            intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
            // The launch intent brings the app's task forward, resetting it when the system finds
            // that needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // New-task is required when starting from a non-activity context and is also added for
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void returnToApp(Context context) {
        backToApp(context);
    }

    public static void clearRequestState(Context context) {
        backToApp(context);
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAppReady(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only this process's entry counts; any other importance, such as visible, gives
                // false.
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A theme attribute may point to a color resource or hold a literal color; resourceId 0
        // means the literal in data is used. An unresolved attribute gives 0.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static void hideKeyboardOnTouch(Activity activity, MotionEvent event, List<? extends View> views) {
        // Only the start of a touch is checked, so a drag or lift never hides the keyboard.
        if (activity == null || event == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (views != null) {
            for (View view : views) {
                // A touch inside any listed view keeps the keyboard up, as when tapping the edit
                // field itself.
                if (view != null && isInside(view, event)) {
                    return;
                }
            }
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static boolean isInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Bounds are half-open: a view at x 100 with width 50 takes touches from 100 up to, but
        // not including, 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
