/*
 * Joins the recorder's Wi-Fi from the error screen and lands on the firmware check, which here
 * offers latest firmware 4 to a recorder on 3. Install uploads the local update zip, after which
 * the recorder reports version 4 and the app returns to the error screen. Cancel goes to live
 * view, and a new MainActivity created after the first is destroyed still reports both versions
 * through MainActivity's static FirmwareAggregator.
 */
package com.fenlalor.client.ui.connect;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.FirmwareAggregator;
import com.fenlalor.client.core.services.SystemUpdateService;
import com.fenlalor.client.ui.root.MainActivity;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareFragmentTest {

    /**
     * Kept so cancelGoesLiveAndVersionsSurviveRestart can stop and destroy this activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Started off the recorder's Wi-Fi, the user joins it from the error screen's Wi-Fi settings. */
    @Before
    public void reachCheckOfOlderRecorder() throws Exception {
        controller = launch("HomeNet");
        activity = controller.get();
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
        activity.findViewById(R.id.wifiButton).performClick();
        setWifi(RECORDER_SSID);
        // The check runs on RESULT_OK here, as it does on RESULT_CANCELED in
        // ConnectionErrorFragmentTest.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // "Cancel" appearing is the sign that the check screen is shown.
        idleUntil(() -> shown().contains("Cancel"));
    }

    private String shown() {
        return texts(activity.findViewById(R.id.nav_host_fragment));
    }

    @Test
    public void installUploadsUpdateThenErrorScreen() throws Exception {
        assertEquals(R.id.checkUpdateFirmwareFragment, destination(activity));
        assertTrue(shown().contains("Recorder firmware: 3\nLatest firmware: 4 | Install | Cancel"));
        activity.findViewById(R.id.imageButton2).performClick();
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
        // The recorder must receive exactly the bytes of the local update zip.
        assertArrayEquals(Files.readAllBytes(SystemUpdateService.localUpdateZipFile(activity).toPath()), recorder.uploadedUpdate);
        assertEquals(4, recorder.minorVersion);
    }

    @Test
    public void cancelGoesLiveAndVersionsSurviveRestart() throws Exception {
        activity.findViewById(R.id.imageButton).performClick();
        idle();
        assertEquals(R.id.realtimeFragment, destination(activity));
        controller.pause().stop().destroy();
        // The versions below are read only after this new activity is created, with the first one
        // already destroyed.
        Robolectric.buildActivity(MainActivity.class).create();
        FirmwareAggregator versions = MainActivity.getFirmwareAggregator();
        assertEquals(3, versions.getDvrFirmware().getVersion());
        assertEquals(4, versions.getServerFirmware().getVersion());
    }
}
