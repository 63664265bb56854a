package com.fenlalor.client.core.network;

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
    public void downloadReportsAFailedCall() throws Exception {
        // Nothing listens on the discard port.
        OkHttpFileDownloader.download("http://127.0.0.1:9/update.zip", new File(RuntimeEnvironment.getApplication().getFilesDir(), "x"))
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException.class);
    }
}
