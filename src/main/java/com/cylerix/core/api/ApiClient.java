/*
 * Lazily creates one OkHttpClient with a 15-second connect timeout and 30-second read and write
 * timeouts. It caches the ApiDataService built on that client together with the base URL it was
 * built for. Each getDataService call reads ServiceAddress.getBaseUrl and rebuilds only the
 * Retrofit service when the URL has changed, keeping the same HTTP client.
 */
package com.cylerix.core.api;

import com.cylerix.core.api.service.ApiDataService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service for the server ServiceAddress names; it is built again when that
 * address changes.
 */
public class ApiClient {
    private static OkHttpClient httpClient;
    private static ApiDataService dataService;
    private static String dataServiceUrl;

    public static synchronized ApiDataService getDataService() {
        String baseUrl = ServiceAddress.getBaseUrl();
        // Compares the URLs as strings, so each switch between servers yields a new service
        // object. Callers still holding an older instance keep sending to the old address.
        if (dataService == null || !baseUrl.equals(dataServiceUrl)) {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            dataService = retrofit.create(ApiDataService.class);
            // Recorded only after a successful build, so a base URL that Retrofit rejects is tried
            // again on the next call.
            dataServiceUrl = baseUrl;
        }
        return dataService;
    }
}
