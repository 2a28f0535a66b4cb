/*
 * These helpers work on a Window's decor flags and status bar color. setStatusBarColorCompat
 * chains the two halves: it paints the bar through setStatusBarColor, then passes isLightColor's
 * answer to setLightStatusBar, so a light color gets dark icons. setTranslucent lays content under
 * the bar and makes the bar transparent. collapsePanels reaches the system status bar service
 * through reflection.
 */
package app.ui.statusbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import java.lang.reflect.Method;

/**
 * Status bar helpers. The set...(window, dark) methods are one call under several names: true
 * gives dark status bar icons (for a light background), false light icons. setStatusBarColorCompat
 * also picks the icon shade that stays readable on the color.
 */
public class StatusBarUtil {

    public static void setLightStatusBar(Window window, boolean dark) {
        // The light-status-bar flag exists from Android M on; older versions keep their icons as
        // they are.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // The other UI flags are read first and kept, so only this one bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setDarkFont(Window window, boolean dark) {
        setLightStatusBar(window, dark);
    }

    public static void setStatusBar(Window window, boolean dark) {
        setLightStatusBar(window, dark);
    }

    public static void setStatusBarMode(Window window, boolean dark) {
        setLightStatusBar(window, dark);
    }

    public static void setStatusBarLightMode(Window window, boolean dark) {
        setLightStatusBar(window, dark);
    }

    public static boolean isLightColor(int color) {
        // Luminance runs from 0 to 1: white gives 1 and counts as light, black gives 0 and counts
        // as dark, and 0.5 itself counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    public static void setTranslucent(Window window, boolean translucent) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // These layout flags let content draw behind the status bar while keeping the insets
        // stable.
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (translucent) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
            setStatusBarColor(window.getContext(), window, Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
        }
    }

    public static void setStatusBarColor(Context context, Window window, int color) {
        if (window == null) {
            return;
        }
        // setStatusBarColor only takes effect when the translucent flag is off and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarColorCompat(Context context, Window window, int color) {
        setStatusBarColor(context, window, color);
        setLightStatusBar(window, isLightColor(color));
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // The height is looked up by name in the platform resources; 0 is returned when the name
        // is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void collapsePanels(Context context) {
        if (context == null) {
            return;
        }
        try {
            Object service = context.getSystemService("statusbar");
            // Any failure, such as a missing method, is printed and ignored.
            Method collapse = service.getClass().getMethod("collapsePanels");
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
