/*
 * Copies an HTTP response body into a local file with OkHttp, either as a lazy RxJava Single or as
 * a blocking call. Both build a fresh client from OkHttpClientFactory for each download, treat a
 * non-2xx status as an IOException and stream the body through Okio buffers instead of holding it
 * in memory. The Single reports a failure to its subscriber, while downloadSync only logs it.
 */
package com.fenlalor.client.core.network;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class OkHttpFileDownloader {

    private static String LOG_TAG = OkHttpFileDownloader.class.getSimpleName();

    /**
     * Nothing is requested until subscription. The work then runs on the io scheduler, and the
     * Single emits the same File it was given.
     */
    public static Single<File> download(String url, File destinationFile) {
        return Single.create((SingleEmitter<File> emitter) -> {
            try {
                Request request = new Request.Builder().url(url).build();
                OkHttpClient client = new OkHttpClientFactory().createHttpClient();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // The status check comes before the file is opened, so an HTTP error leaves
                    // the destination untouched.
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                // try-with-resources closes the sink, flushing its buffer, before onSuccess runs,
                // so subscribers see the complete file.
                try (BufferedSource source = Okio.buffer(response.body().source());
                     BufferedSink fileSink = Okio.buffer(Okio.sink(destinationFile))) {
                    source.readAll(fileSink);
                }
                emitter.onSuccess(destinationFile);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Blocks the calling thread and returns normally even on failure, so callers can only judge
     * the outcome by the file.
     */
    public static void downloadSync(String url, File destinationFile) {
        Request request = new Request.Builder().url(url).build();
        BufferedSource source = null;
        BufferedSink fileSink = null;
        try {
            OkHttpClient client = new OkHttpClientFactory().createHttpClient();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            source = Okio.buffer(response.body().source());
            // fileSink is assigned only after the request succeeded, so the catch below deletes
            // the file only for failures during or after opening it.
            fileSink = Okio.buffer(Okio.sink(destinationFile));
            source.readAll(fileSink);

        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
            // A file opened here holds at most part of the download, so none is left behind.
            if (fileSink != null) {
                destinationFile.delete();
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
            if (fileSink != null) {
                try {
                    fileSink.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
        }
    }
}
