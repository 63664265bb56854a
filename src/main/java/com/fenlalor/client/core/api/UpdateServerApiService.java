/*
 * Fetches firmware versions. The leading slash makes the path absolute, replacing any path in the
 * base URL.
 */
package com.fenlalor.client.core.api;

import com.fenlalor.client.core.models.Firmware;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface UpdateServerApiService {
    @GET("/versions.json")
    Single<Firmware> getFirmwareVersions();
}
