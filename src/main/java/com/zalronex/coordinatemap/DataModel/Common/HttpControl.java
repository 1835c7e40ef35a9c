/*
 * Keeps one shared OkHttpClient and the Retrofit built on it for the app's server. getInstance
 * creates the singleton lazily. getRetrofit builds Retrofit on first use and rebuilds it when the
 * base-URL property changes, always reusing the same client, so the timeouts and the token
 * interceptor apply to every call.
 */
package com.zalronex.coordinatemap.DataModel.Common;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's own server. The base URL comes from the system property
 * {@value #BASE_URL_PROPERTY} (default {@value #DEFAULT_BASE_URL}, this machine); it must end in "/".
 * The stored login token is sent in the "token" header.
 */
public class HttpControl {
    public static final String BASE_URL_PROPERTY = "coordinatemap.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    private static HttpControl instance;

    private final OkHttpClient client;
    private Retrofit retrofit;

    private HttpControl() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The token is read on every request, so a token saved or cleared through
                    // SpUtils takes effect on the next call without rebuilding the client.
                    String token = SpUtils.getToken();
                    // When the token is empty, as after log-out, no token header is sent at all.
                    if (!TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    /**
     * The context argument is not used, and synchronized keeps two threads from creating two
     * instances.
     */
    public static synchronized HttpControl getInstance(Context context) {
        if (instance == null) {
            instance = new HttpControl();
        }
        return instance;
    }

    // Built again when the base URL setting has changed since the last call.
    public synchronized Retrofit getRetrofit() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Rebuilds when the property text differs from the current base URL; services already
        // created from the old Retrofit keep calling the old address.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
