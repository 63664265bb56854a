/*
 * Robolectric tests of the start-up path from the splash screen to live view, and of the firmware
 * check against the update server. Each test reads MainActivity's firmware aggregator for the
 * server's version and looks for the update zip that SystemUpdateService keeps locally. The cases
 * are a newer version that gets downloaded, no internet, and a recorder already at the server's
 * version.
 */
package com.fenlalor.client.ui.splash;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fenlalor.client.R;
import com.fenlalor.client.core.services.SystemUpdateService;
import com.fenlalor.client.ui.root.MainActivity;

import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    @Test
    public void startDownloadsNewerFirmwareThenLiveView() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        assertEquals(R.id.realtimeFragment, destination(activity));
        // The activity uses the same DvrService instance that StartApp started.
        assertSame(dvrService, activity.getDvrService());
        assertEquals(4, MainActivity.getFirmwareAggregator().getServerFirmware().getVersion());
        try (ZipFile zip = new ZipFile(SystemUpdateService.localUpdateZipFile(activity))) {
            // The downloaded zip carries its version as a text entry.
            assertEquals("4", new String(zip.getInputStream(zip.getEntry("version")).readAllBytes()));
        }
    }

    @Test
    public void offlineGoesOnWithoutUpdateServer() throws Exception {
        startRecorder();
        // the internet check's proxy refuses; the recorder is reached directly
        System.setProperty("http.proxyPort", "1");
        System.setProperty("http.nonProxyHosts", System.getProperty("dvr.host"));
        try {
            startDvrService();
            setWifi(RECORDER_SSID);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> destination(activity) != R.id.splashFragment);
            assertEquals(R.id.realtimeFragment, destination(activity));
            // With no server reached, the server version reads 0 and nothing is downloaded.
            assertEquals(0, MainActivity.getFirmwareAggregator().getServerFirmware().getVersion());
            assertFalse(SystemUpdateService.localUpdateZipFile(activity).exists());
        } finally {
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", "8080");
        }
    }

    @Test
    public void noDownloadWhenRecorderIsUpToDate() throws Exception {
        // The stored versions say the recorder already has version 4, the server's version, so
        // start-up downloads nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("firmwareSharedPreferences", 0).edit()
                .putString(MainActivity.VERSIONS, "{\"dvrFirmware\":{\"version\":4}}").commit();
        MainActivity activity = launch("HomeNet").get();
        assertEquals(4, MainActivity.getFirmwareAggregator().getServerFirmware().getVersion());
        assertFalse(SystemUpdateService.localUpdateZipFile(activity).exists());
    }
}
