/*
 * Lazily builds one shared Retrofit instance that parses JSON with Gson and returns RxJava
 * Observables, and makes service interfaces from it.
 */
package com.zenbetra.integralwall.network.retrofit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services. The base URL comes from the System property api.base.url.
 */
public class ServiceGenerator {
    private static ServiceGenerator instance;
    private final Retrofit retrofit;

    private ServiceGenerator() {
        // The property is read only once, on the first getInstance call. Retrofit rejects a base
        // URL that does not end in a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://wall.example/"))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized ServiceGenerator getInstance() {
        if (instance == null) {
            instance = new ServiceGenerator();
        }
        return instance;
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
