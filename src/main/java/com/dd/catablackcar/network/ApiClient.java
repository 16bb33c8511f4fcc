/*
 * Hands out Retrofit instances for the backend and for the Maps web service, and builds Roads
 * contexts. Each Retrofit is created on first request and reused after that. The backend client
 * has 60-second read and connect timeouts, a Stetho interceptor and full-body logging. SERVER is
 * read once when the class loads, so setting the property later has no effect on any of the three
 * hosts.
 */
package com.dd.catablackcar.network;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import com.google.maps.GeoApiContext;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides all ready to use functionaly of api calling
 */

public class ApiClient {

    // Setting: the system property catablackcar.server (e.g. http://127.0.0.1:8080) points the backend, Directions
    // and Roads at that server; unset, the given URLs stay.
    private static final String SERVER = System.getProperty("catablackcar.server");
    private static final String MAPS_BASE_URL = SERVER == null ? "https://maps.googleapis.com/maps/api/" : SERVER + "/maps/api/";
    private static final String BASE_URL = SERVER == null ? "https://service-host.example/service/" : SERVER + "/service/";
    /**
     * Created on the first getClient call and returned unchanged after that.
     */
    private static Retrofit retrofit = null;
    private static Retrofit mapRetrofit=null;

    public static Retrofit getClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        if (retrofit==null) {
            //Define the timeout
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60,TimeUnit.SECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addNetworkInterceptor(loggingInterceptor)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getMapClient() {
        // No HTTP client is given, so Retrofit uses a default one without the timeouts or
        // interceptors that getClient sets up.
        if (mapRetrofit==null) {
            mapRetrofit = new retrofit2.Retrofit
                    .Builder()
                    .baseUrl(MAPS_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mapRetrofit;
    }

    /** The Roads API context; with the setting, its host is that server (the builder keeps that member package-private). */
    public static GeoApiContext getRoadsContext(String apiKey) {
        GeoApiContext.Builder builder = new GeoApiContext.Builder().apiKey(apiKey);
        if (SERVER != null) {
            try {
                // Looks up the override method by name with one String parameter. If the library
                // has no such method, the lookup throws and the exception is rethrown below as
                // IllegalStateException.
                Method override = GeoApiContext.Builder.class.getDeclaredMethod("baseUrlOverride", String.class);
                override.setAccessible(true);
                override.invoke(builder, SERVER);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each call builds a new context, unlike the cached Retrofit instances.
        return builder.build();
    }
}
