package com.cylerix.core.api;

import com.cylerix.core.utils.ConfigMng;

import okhttp3.HttpUrl;

/**
 * The server the app talks to, kept in settings: a choice between the production ("out") and the
 * development address, each address itself a setting, and the key the request signature uses.
 */
public class ServiceAddress {
    public static final String KEY_USE_OUT_SERVICE = "key_service_use_out";
    public static final String KEY_OUT_SERVICE_URL = "key_service_out_url";
    public static final String KEY_DEV_SERVICE_URL = "key_service_dev_url";
    public static final String KEY_APP_KEY = "key_service_app_key";

    private static final String DEFAULT_OUT_SERVICE_URL = "https://api.app-site.example/";
    private static final String DEFAULT_DEV_SERVICE_URL = "https://dev-api.app-site.example/";

    public static void switchToOutService() {
        ConfigMng.getInstance().putBoolean(KEY_USE_OUT_SERVICE, true);
        ConfigMng.getInstance().commitChanges();
    }

    public static void switchToDevService() {
        ConfigMng.getInstance().putBoolean(KEY_USE_OUT_SERVICE, false);
        ConfigMng.getInstance().commitChanges();
    }

    private static boolean isOutService() {
        return ConfigMng.getInstance().getBoolean(KEY_USE_OUT_SERVICE, true);
    }

    /**
     * The base URL of the chosen server.
     */
    public static String getBaseUrl() {
        if (isOutService()) {
            return ConfigMng.getInstance().getString(KEY_OUT_SERVICE_URL, DEFAULT_OUT_SERVICE_URL);
        }
        return ConfigMng.getInstance().getString(KEY_DEV_SERVICE_URL, DEFAULT_DEV_SERVICE_URL);
    }

    /**
     * The analytics agent reports to the chosen server.
     */
    public static String getAgentUrl() {
        return getBaseUrl();
    }

    /**
     * The port of the chosen server, as text; empty when the address is not a valid URL.
     */
    public static String getServicePort() {
        HttpUrl url = HttpUrl.parse(getBaseUrl());
        return url == null ? "" : String.valueOf(url.port());
    }

    public static String getAppKey() {
        return ConfigMng.getInstance().getString(KEY_APP_KEY, "");
    }
}
