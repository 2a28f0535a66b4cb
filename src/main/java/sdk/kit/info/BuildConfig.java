package sdk.kit.info;

import app.common.util.AppsFlyerConfig;

/**
 * Build flags read by the settings screen, next to the ones in AppsFlyerConfig.
 */
public final class BuildConfig {

    /**
     * A Google Play build, where the server cannot be switched. This build is not one.
     */
    public static final boolean GOOGLE_PLAY = false;

    /**
     * Shows the server switch and the traceless list: outside release builds only.
     */
    public static final boolean TEST_SERVER = !AppsFlyerConfig.RELEASE;

    private BuildConfig() {
    }
}
