package app.common.util;

/**
 * Build flags of the app, read under several names. This is a release build, so every debug
 * switch is off. App sets isDebug and isTracking once at startup.
 */
public final class AppsFlyerConfig {
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static boolean isDebug = DEBUG;

    public static final boolean RELEASE = !DEBUG;
    public static final boolean isRelease = RELEASE;

    /**
     * ACRA's endApplication flag: in a debug build a reported error also ends the app.
     */
    public static final boolean endApplication = DEBUG;

    /**
     * Turns on the test-only entries, such as the test-number row of the intercept tab.
     */
    public static final boolean enabled = DEBUG;

    /**
     * The kids edition, whose analytics go to the kids endpoint.
     */
    public static final boolean kidsMode = false;

    public static boolean isTracking = false;

    private AppsFlyerConfig() {
    }
}
