/*
 * Checks the connection error screen reached by launching on a network other than the recorder's.
 * Its Wi-Fi button opens the system Wi-Fi settings, and returning on the recorder's network with
 * an up-to-date recorder leads to live view; its archive button opens the archive list, back
 * returns to it, and exit finishes the activity.
 */
package com.fenlalor.client.ui.connect;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionErrorFragmentTest {

    private MainActivity activity;

    @Before
    public void startOffRecorder() throws Exception {
        // "HomeNet" is not RECORDER_SSID, so the start-up check fails and the error screen is
        // shown.
        activity = launch("HomeNet").get();
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
    }

    @Test
    public void wifiSettingsAndBackReconnects() throws Exception {
        activity.findViewById(R.id.wifiButton).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // Minor version 4 equals the latest firmware the update screen reports, so no update is
        // offered.
        recorder.minorVersion = 4;
        setWifi(RECORDER_SSID);
        // The settings result is CANCELED, yet the check runs again and finds the recorder.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // up to date: the check goes on to live view
        idleUntil(() -> destination(activity) == R.id.realtimeFragment);
    }

    @Test
    public void archiveThenExit() throws Exception {
        activity.findViewById(R.id.archiveButton).performClick();
        idle();
        assertEquals(R.id.archiveListFragment, destination(activity));
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
