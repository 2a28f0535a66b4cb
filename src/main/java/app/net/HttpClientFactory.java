package app.net;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The shared OkHttp client; newBuilder starts from it, so derived clients share its connection pool.
 */
public class HttpClientFactory {
    private static OkHttpClient defaultClient;

    public static synchronized OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return defaultClient;
    }

    public static OkHttpClient.Builder newBuilder() {
        return getDefaultClient().newBuilder();
    }
}
