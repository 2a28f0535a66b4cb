/*
 * Creates toasts. On API 25 the toast is made with a ToastCompat context, which is then given the
 * toast. Every other version calls Toast.makeText directly.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtils {
    public static Toast makeToast(Context context, CharSequence text, int duration){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat compatContext = new ToastCompat(context);
            Toast toast = Toast.makeText(compatContext, text, duration);
            compatContext.setToast(toast);
            return toast;
        } else {
            return Toast.makeText(context, text, duration);
        }
    }
}
