/*
 * Each call returns a new OkHttpClient with default settings.
 */
package com.fenlalor.client.core.network;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public OkHttpClient createHttpClient() {
        return new OkHttpClient();
    }
}
