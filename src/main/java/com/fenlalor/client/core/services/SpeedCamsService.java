/*
 * Reads country and version from speed-camera file names and copies those files from the update
 * server into the app's private files directory. Names are split by fixed character positions.
 * Downloads run one at a time through the blocking OkHttpFileDownloader.downloadSync.
 */
package com.fenlalor.client.core.services;

import android.content.Context;
import android.util.Log;

import com.fenlalor.client.core.network.OkHttpFileDownloader;
import com.fenlalor.client.core.network.Url;
import com.fenlalor.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedCamsService {

    private static final String TAG = "SpeedCamsService";
    /**
     * A relative name with a trailing slash, visible to other classes in the package.
     */
    static final String SPEEDCAMS_DIR = "speedcams/";

    /**
     * listFiles returns null when the path is not a readable directory, in which case nothing is
     * deleted.
     */
    private static void cleanTmpDirectory(File tmpDirectory, Context context) {
        if (tmpDirectory.listFiles() != null) {
            for (File fileToDelete : tmpDirectory.listFiles()) {
                Utils.delete(fileToDelete, context);
            }
        }
    }

    /**
     * A null list yields an empty map. When two names share a country, the later one's version
     * wins.
     */
    public static Map<String, Integer> getSpeedCamsAndVersions(List<String> speedCams) {
        if (speedCams == null) {
            speedCams = Collections.emptyList();
        }
        Map<String, Integer> speedCamsMapOfVersions = new HashMap<>();
        for (String item : speedCams) {
            speedCamsMapOfVersions.put(getCountry(item), getVersion(item));
        }
        return speedCamsMapOfVersions;
    }

    /**
     * Takes characters 5 to 7, so "xxxxxABC_42.dat" gives "ABC". Shorter names throw.
     */
    public static String getCountry(String speedCamFile) {
        return speedCamFile.substring(5, 8);
    }

    public static int getVersion(String speedCamFile) {
        if (speedCamFile == null || speedCamFile.length() == 0) {
            return 0;
        }
        // Parses from index 9 up to the last dot, so "xxxxxABC_42.dat" gives 42.
        return Integer.parseInt(speedCamFile.substring(9, speedCamFile.lastIndexOf(".")));
    }

    public static void downloadSpeedcamsFilesToLocalDirectory(List<String> cams, Context context) {
        File tmpDirectory = new File(context.getFilesDir().getPath()+ "/" + SPEEDCAMS_DIR);
        if (!tmpDirectory.exists()) {
            boolean directoryCreationResult = tmpDirectory.mkdirs();
            Log.i(TAG, "Tmp speed cams directory creation result: " + directoryCreationResult);
        }

        for (String camFile : cams) {
            File downloadedFile = new File(tmpDirectory.getPath() + "/" + camFile);
            // Names that resolve outside the folder, such as ones containing "../", are skipped.
            if (!isInsideDirectory(tmpDirectory, downloadedFile)) {
                Log.w(TAG, "Skipping speed cams file outside of directory: " + camFile);
                continue;
            }
            // Failures are logged inside downloadSync, so the loop continues with the next file.
            OkHttpFileDownloader.downloadSync(Url.URL_SPEED_CAMS_SERVER + camFile, downloadedFile);
        }
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Canonical paths resolve ".." and links first. The trailing separator keeps a sibling
            // such as "speedcams2" from passing the prefix test.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return false;
        }
    }
}
