/*
 * Retrofit declaration of the device's HTTP API. Read calls return RxJava Singles parsed into
 * models or lists, and commands return Completables that report only success or failure. Paths
 * have no leading slash, so they resolve against the base URL of the Retrofit instance that
 * creates this. List bodies carry file URLs, and the update calls send raw bodies with fixed
 * content types.
 */
package com.fenlalor.client.core.api;

import com.fenlalor.client.core.models.About;
import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.models.SystemInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @GET("recording_status")
    Single<Integer> recordingStatus();

    @GET("info/")
    Single<SystemInfo> systemInfo();

    /**
     * Same endpoint as systemInfo, parsed into a different model.
     */
    @GET("info/")
    Single<About> info();

    @GET("speedcams/files")
    Single<List<String>> availableSpeedCamFiles();

    @GET("speedcams/selected")
    Single<List<String>> selectedCountries();

    @GET("active/")
    Single<List<Integer>> active();

    @GET("archive/")
    Single<List<Archive>> getArchiveItemsList();

    /**
     * A Call that can run blocking with execute(), so it must stay off the main thread.
     */
    @GET("archive/")
    Call<List<Archive>> getArchiveItemsListSync();

    @POST("mark_emergency/")
    Completable markEmergency(@Body List<String> urls);

    @GET("mark_emergency_current")
    Completable markEmergencyRealtime();

    @POST("unmark_emergency/")
    Completable unmarkEmergency(@Body List<String> urls);

    @POST("delete/")
    Completable delete(@Body List<String> urls);

    @GET("toggle_recording")
    Completable toggleRecording();

    /**
     * The int is written into the path as decimal text; for example, 5 gives action/5.
     */
    @GET("action/{path}")
    Completable action(@Path("path") int setting);

    @POST("update/")
    @Headers("Content-Type: application/zip")
    Completable update(@Body RequestBody requestBody);

    @POST("speedcams/update/{fileName}")
    @Headers("Content-Type: application/octet-stream")
    Completable updateSpeedCams(@Body RequestBody requestBody, @Path("fileName") String fileName);

    @GET("speedcams/reload")
    Completable reloadSpeedCams();

    @GET("speedcams/change/{countries}")
    Completable changeCountries(@Path("countries") List<String> countries);

    @GET("format_sd")
    Completable formatSdCard();

    @GET("make_photo")
    Completable makePhoto();

    /**
     * Path values are URL-encoded, so a slash in a zone name becomes %2F.
     */
    @GET("set_time/{unixtime_GMT}/{time_zone_name}")
    Completable setTime(@Path("unixtime_GMT") long unixtime, @Path("time_zone_name") String timeZoneName);

    @GET("cold_start_gps")
    Completable clearGpsCache();

}
