/*
 * Holds one HookCallback in a shared static field and forwards each static call to it. Until
 * setCallback receives a non-null callback, every call does nothing and tryShow returns false.
 */
package app.hook;

import android.content.Context;

public class HookDispatcher {
    public static HookCallback callback;
    /**
     * A later call replaces the callback for all callers, and passing null turns every forwarded
     * call back into a no-op.
     */
    public static void setCallback(HookCallback callback) {
        HookDispatcher.callback = callback;
    }

    public static boolean tryShow(Context activity) {
        if(isCallbackNull()) return false;
        return callback.tryShow(activity);
    }

    public static void dismiss(Context context) {
        if(isCallbackNull()) return;
        callback.dismiss(context);
    }

    public static void show(Context context) {
        if(isCallbackNull()) return;
        callback.show(context);
    }

    public static boolean isCallbackNull() {
        return callback == null;
    }

    public static void hide(Context context) {
        if(isCallbackNull()) return;
        callback.hide(context);
    }

}
