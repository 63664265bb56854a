/*
 * Builds Retrofit API proxies for two servers, the recorder and the update server. Both share one
 * setup: a Gson converter and an RxJava2 call adapter. Each getter call builds a new Retrofit and
 * a new HTTP client.
 */
package com.fenlalor.client.core.services;

import com.fenlalor.client.core.api.ApiService;
import com.fenlalor.client.core.api.UpdateServerApiService;
import com.fenlalor.client.core.network.OkHttpClientFactory;
import com.fenlalor.client.core.network.Url;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiFactory {

    /**
     * The recorder's base URL is read on each call and not cached here.
     */
    public static ApiService getDvrApi() {
        return create(Url.getDvrUrlApi()).create(ApiService.class);
    }

    public static UpdateServerApiService getUpdateServerApi() {
        return create(Url.UPDATE_SERVER_HTTP).create(UpdateServerApiService.class);
    }

    /**
     * Gson turns JSON bodies into models, and the RxJava2 adapter lets the interface methods
     * return Rx types.
     */
    private static Retrofit create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClientFactory().createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
