/*
 * Checks that OkHttpFileDownloader's observable fails with IOException both when nothing answers
 * and when the server answers 404. After either failure, no file is left at the target path.
 */
package com.fenlalor.client.core.network;

import static org.junit.Assert.assertFalse;

import com.fenlalor.client.StartApp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpFileDownloaderTest {

    @Test
    public void downloadReportsAFailedCallAndAnErrorStatus() throws Exception {
        // Target path in the app's files dir; the test never creates it itself.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x");
        // Nothing listens on the discard port.
        OkHttpFileDownloader.download("http://127.0.0.1:9/update.zip", file)
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException.class);
        // The update server has no such file: its 404 is an error, not the file.
        StartApp.startRecorder();
        // startRecorder set update.server.host, so this request reaches the local server on port
        // 8080, which has no missing.zip.
        OkHttpFileDownloader.download("http://" + System.getProperty("update.server.host") + "/missing.zip", file)
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException.class);
        // Neither failure wrote the target file.
        assertFalse(file.exists());
    }
}
