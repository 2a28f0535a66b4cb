/*
 * Installs a process-wide uncaught exception handler that swallows three recognized kinds of crash
 * and passes every other crash to the handler that was installed before it. Each recognizer checks
 * the exception message (and, in the Play services case, also the thread and stack frames), prints
 * the stack trace when it matches and returns whether to swallow. It also clears a static context
 * field of ActivityManager on Samsung devices when that field still points at the given activity.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.cylerix.core.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 防御崩溃
 */
public class CrashGuard {

    // 检查tensorflow lite错误
    public static boolean isTensorflowLiteError(Throwable ex) {
        if (ex == null) return false;
        String msg = ex.getMessage();
        // Matching uses only a substring of the message, and the exception type is not checked.
        if (msg == null || !msg.contains("org.tensorflow.lite.NativeInterpreterWrapper")) return false;

        ex.printStackTrace();
        return true;
    }

    public static  boolean isAlreadyReleasedError(Throwable ex) {
        if (ex == null) {return false;}
        String msg = ex.getMessage();
        if (msg == null || !msg.contains("Already released")) {return false;}
        ex.printStackTrace();
        return true;
    }

    public static boolean isGmsResultError(Thread t, Throwable ex) {
        if (ex == null) return false;
        // Exceptions on the thread whose id is 1 are never swallowed by this check.
        if (t.getId() == 1L) {return false;}

        // A null message makes contains throw, and the catch below turns that into a false result.
        try {
            String msg = ex.getMessage();
            if (!msg.contains("Results have already been set")) {return false;}

            StackTraceElement[] trace = ex.getStackTrace();
            if (trace == null) {return false;}

            // The exception is swallowed only if at least one stack frame mentions the Google Play
            // services package.
            for (StackTraceElement stack : trace) {
                if (stack.toString().contains("com.google.android.gms")) {
                    return true;
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return false;
    }

    public static void installCrashHandler() {
        // The handler in place before this call is captured so that unrecognized crashes still
        // reach it; installing twice chains the second handler to the first.
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            if (isGmsResultError(thread, ex)) {return;}
            if (isTensorflowLiteError(ex)) {return;}
            if (isAlreadyReleasedError(ex)) {return;}

            defaultExceptionHandler.uncaughtException(thread, ex);
        });
    }

    // 防止三星手机的内存泄露
    public static void fixSamsungActivityLeak(Activity activity) {
        // Runs only on Samsung devices with an SDK level above 14.
        if (Build.VERSION.SDK_INT <= 14 || !Build.MANUFACTURER.equalsIgnoreCase("samsung")) { return; }
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            Class localClass = am.getClass();
            Field localField = localClass.getDeclaredField("mContext");
            int mod = localField.getModifiers();
            // (mod | STATIC) == mod holds only when the STATIC bit is already set, so get(null)
            // and set(null, null) are used only on a static field.
            if ((mod | Modifier.STATIC) == mod) {
                localField.setAccessible(true);
                Object obj = localField.get(null);
                // The field is cleared only when it refers to this exact activity, so a reference
                // to any other activity is left in place.
                if (obj == activity) {
                    localField.set(null, null);
                }
            }
        } catch(NoSuchFieldException e) {
            Logger.d("Samsung activity leak fix has to be removed as ActivityManager field has changed");
        } catch (IllegalAccessException localIllegalAccessException) {
            Logger.d("Samsung activity leak fix did not work, probably activity has leaked");
        }
    }

}
