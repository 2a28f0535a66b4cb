package app.permission.rom;

import android.os.Build;

/**
 * Vendor checks from Build.MANUFACTURER. The ROM-specific permission handling of the app (float
 * window, background popup, lock-screen show, battery whitelist) applies to Xiaomi (MIUI), so the
 * special/restricted/supported ROM checks are the MIUI check.
 */
public class DeviceUtil {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return isXiaomi();
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSpecialDevice() {
        return isMiui();
    }

    public static boolean isSpecialRom() {
        return isMiui();
    }

    public static boolean isRestrictedRom() {
        return isMiui();
    }

    public static boolean isSupportedRom() {
        return isMiui();
    }

    public static boolean needsPermissionCompat() {
        return isMiui();
    }
}
