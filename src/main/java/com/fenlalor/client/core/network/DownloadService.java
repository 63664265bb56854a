/*
 * Downloads one URL per queued intent into a given file and reports progress both as broadcasts
 * and in a process-wide map. onHandleIntent reads the URL, name and destination extras and runs a
 * blocking request, so the handler callbacks fire on the worker thread before the intent is
 * finished. Each callback first updates the static map under the download's name and then calls
 * publishStatus, which echoes the caller's name, destination and extra bundle. Other components
 * can poll the static accessors instead of listening for broadcasts.
 */
package com.fenlalor.client.core.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenlalor.client.R;
import com.google.common.primitives.Ints;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends IntentService {

    public static final String NOTIFICATION = "com.fenlalor.client.core.network.download";
    public enum STATUS {START, SUCCESS, FAIL, UPDATE_PROGRESS}
    public static final String DATA_STATUS = "status";
    public static final String DATA_DESTINATION = "destination";
    public static final String DATA_PROGRESS = "progress";
    public static final String DATA_URL = "url";
    public static final String DATA_NAME = "name";
    public static final String DATA_EXTRA = "extra";

    private static final String TAG = "DownloadService";

    /**
     * Keyed by the DATA_NAME extra. An entry exists only between onStart and success or failure,
     * which is what hasDownloadInProgress tests.
     */
    private static final Map<String, Integer> downloadProgress = new HashMap<>();
    /**
     * The synchronous client keeps the worker thread inside onHandleIntent until the handler has
     * received its final callback.
     */
    private final AsyncHttpClient httpClient = new SyncHttpClient();

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final String sourceUrl = intent.getStringExtra(DATA_URL);
        final String name = intent.getStringExtra(DATA_NAME);
        final String destinationFile = intent.getStringExtra(DATA_DESTINATION);
        final File file = new File(destinationFile);
        httpClient.get(sourceUrl, new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onStart() {
                super.onStart();
                // Seeding 0 makes getDownloadProgress return a number rather than null as soon as
                // the transfer starts.
                downloadProgress.put(name, 0);
                showProgress(name);
                publishStatus(intent, STATUS.START, 0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                downloadProgress.remove(name);
                notifyUI(false);
                publishStatus(intent, STATUS.FAIL, -1);
                Log.e(TAG, "", throwable);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The percentage is computed in long arithmetic before narrowing: for example, 512
                // of 2048 bytes gives 51200 / 2048 = 25. checkedCast throws instead of wrapping if
                // the result leaves int range.
                int progress = Ints.checkedCast(100 * bytesWritten / totalSize);
                downloadProgress.put(name, progress);
                publishStatus(intent, STATUS.UPDATE_PROGRESS, progress);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                downloadProgress.remove(name);
                // Success reports 100 directly, because the entry has already been removed from
                // the map.
                publishStatus(intent, STATUS.SUCCESS, 100);
                Log.d(TAG, "Download completed for " + file.getAbsolutePath());
            }
        });
    }

    private void showProgress(String name) {
    }

    /**
     * Receivers match a broadcast to their request through the copied name, destination and extra
     * bundle. Progress is -1 for a failure.
     */
    private void publishStatus(Intent initialIntent, STATUS status, int progress) {
        Intent intent = new Intent(NOTIFICATION);
        intent.setAction(NOTIFICATION);
        intent.putExtra(DATA_STATUS, status);
        intent.putExtra(DATA_NAME, initialIntent.getStringExtra(DATA_NAME));
        intent.putExtra(DATA_DESTINATION, initialIntent.getStringExtra(DATA_DESTINATION));
        intent.putExtra(DATA_PROGRESS, progress);
        intent.putExtra(DATA_EXTRA, initialIntent.getBundleExtra(DATA_EXTRA));
        sendBroadcast(intent);
    }

    private void notifyUI(final boolean success) {
        Toast.makeText(getApplication(), R.string.error, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a path in the public DCIM directory. No directory is created, and the file name is
     * appended as given.
     */
    public static String getGalleryPath(String fileName) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + fileName;
    }

    public static boolean hasDownloadInProgress() {
        return !downloadProgress.isEmpty();
    }

    /**
     * Returns null when no download with this name is running, including after it succeeded or
     * failed.
     */
    public static Integer getDownloadProgress(String name) {
        return downloadProgress.get(name);
    }
}
