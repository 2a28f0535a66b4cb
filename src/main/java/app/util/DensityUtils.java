/*
 * Converts density-independent pixels to whole pixels and reads the screen size. dp and dp2px only
 * forward to dpToPx, and every method reads Resources.getSystem() except the two-argument dpToPx.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to px conversion and screen size from the system DisplayMetrics, so no Context is needed.
 */
public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return dpToPx(Resources.getSystem(), dp);
    }

    public static int dpToPx(Resources resources, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5, which rounds to 28.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }
}
