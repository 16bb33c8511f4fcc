package com.dd.catablackcar.network;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides all ready to use functionaly of api calling
 */

public class ApiClient {

    private static final String MAPS_BASE_URL = "https://maps.googleapis.com/maps/api/";
    private static final String BASE_URL = "http://service-host.example/service/";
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
        if (mapRetrofit==null) {
            mapRetrofit = new retrofit2.Retrofit
                    .Builder()
                    .baseUrl(MAPS_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mapRetrofit;
    }
}
