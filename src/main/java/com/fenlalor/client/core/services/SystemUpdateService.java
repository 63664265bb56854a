/*
 * Downloads the firmware archive from the firmware URL into update.zip under the app's files
 * directory on the IO scheduler, and turns whatever the download emits into true, so a subscriber
 * sees either true or an error.
 */
package com.fenlalor.client.core.services;

import android.content.Context;

import com.fenlalor.client.core.network.OkHttpFileDownloader;
import com.fenlalor.client.core.network.Url;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SystemUpdateService {

    public static Single<Boolean> downloadFirmware(Context context) {
        return OkHttpFileDownloader.download(Url.FIRMWARE_URL, localUpdateZipFile(context))
                .subscribeOn(Schedulers.io())
                .map(downloadedFile -> true);
    }

    public static File localUpdateZipFile(Context context) {
        return new File(context.getFilesDir() + "/update.zip");
    }
}
