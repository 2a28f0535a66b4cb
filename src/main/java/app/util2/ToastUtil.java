/*
 * Shows toasts from any thread by routing them through a Handler on the main looper. displayToast
 * stores the text in a shared static field, sends a message whose what is the duration, and
 * schedules a runnable that cancels the toast five seconds later, first removing any earlier
 * pending cancel. The handler skips null, blank or "null" text, cancels the current toast and,
 * when an app context is set, builds and shows a new one with ToastUtils.makeToast. Because the
 * text lives in one static field, a newer call made before the message is handled replaces the
 * text of the earlier one.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.ToastUtils;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;

/**
 * Toast显示
 *
 */
public class ToastUtil {

    public static Toast toast;
    public static String stringParam;
    public static Context appContext;
    public static volatile boolean isToastShowing;

    public static volatile Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null, whitespace-only and the literal text "null" are all dropped without cancelling
            // the current toast.
            if (ToastUtil.getToasteng() == null || TextUtils.isEmpty(ToastUtil.getToasteng().trim()) || "null".equals(ToastUtil.getToasteng())) {
                return;
            }

            // what carries the duration that was passed to displayToast.
            int what = msg.what;
            if (getToast() != null){
                getToast().cancel();
            }

            if (getAppContext() != null) {
                if(AppsFlyerConfig.debug) Logger.d("ToastUtil: "+ getToasteng());
                // A new toast is shown only while isToastVisible returns false, and setToast keeps
                // it so the delayed runnable can cancel it later.
                if(!isToastVisible()) setToast(ToastUtils.makeToast(getAppContext(), getToasteng(), what)).show();
            }
        }
    };

    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getToast() != null){
                getToast().cancel();
                setToast(null);
            }
        }
    };

    public static String getToasteng() {
        return stringParam;
    }

    public static Toast getToast() {
        return toast;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isToastVisible() {
        return isToastShowing;
    }

    /**
     * Returns its argument so a toast can be stored and shown in one expression.
     */
    public static Toast setToast(Toast mToast) {
        toast = mToast;
        return mToast;
    }

    /**
     * 显示Toast 消息
     *
     * 避免异步线程调用Toast报错
     *
     * @param message 消息内容
     * @param duration Duration
     */
    public static void displayToast(String message, int duration) {
        // Removing the pending cancel first makes the five-second timer restart from the latest
        // call.
        handler.removeCallbacks(runnable);
        stringParam = message;
        handler.sendEmptyMessage(duration);
        handler.postDelayed(runnable, 5000);
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * 显示Toast 消息
     *
     * @param stringId 消息ID
     * @param duration Duration
     */
    public static void showToastRes(int stringId, int duration) {
        // appContext must already be set, because it is used here to resolve the string id.
        displayToast(appContext.getString(stringId), duration);
    }

    public static void showToastShort(String str) {
        displayToast(str, Toast.LENGTH_SHORT);
    }

    public static void showToastResShort(int res) {
        showToastRes(res, Toast.LENGTH_SHORT);
    }

    public static void showToast(String str, int length){
        displayToast(str, length);
    }
}
