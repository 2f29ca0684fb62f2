// Stand-in for the mvvm library's HttpHelper (not served here): the app's one shared OkHttp client.
package com.mvvm.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpHelper {
    private static final HttpHelper INSTANCE = new HttpHelper();

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
