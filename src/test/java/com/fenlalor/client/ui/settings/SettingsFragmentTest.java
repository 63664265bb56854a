/*
 * Robolectric tests of the settings screens reached straight from Settings, each driven through
 * SettingsUi against StartApp's fake recorder. Most tests hand change a choice, its full value and
 * the rows leading to it. change then waits until the app and the recorder both hold that value
 * under the key value >> 8. The last two tests cover a change blocked by a running recording and
 * choices the recorder refuses.
 */
package com.fenlalor.client.ui.settings;

import static com.fenlalor.client.StartApp.*;
import static com.fenlalor.client.ui.settings.SettingsUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.fenlalor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void microphone() throws Exception {
        start();
        // 16911875 >> 8 gives key 66062 (66062 * 256 + 3), under which both sides must hold
        // 16911875 after the tap.
        change(R.id.settings_microphone, 16911875, R.id.settings_audio);
    }

    @Test
    public void gsensor() throws Exception {
        start();
        change(R.id.settings_gsensor_high, 16912900, R.id.settings_gsensor);
    }

    @Test
    public void ldws() throws Exception {
        start();
        change(R.id.settings_ldws, 17170690, R.id.settings_ldws);
    }

    @Test
    public void fcws() throws Exception {
        start();
        change(R.id.settings_fcws_high, 17171203, R.id.settings_fcws);
    }

    @Test
    public void gpx() throws Exception {
        start();
        change(R.id.settings_gpx, 16913921, R.id.settings_gpx);
    }

    @Test
    public void systemSound() throws Exception {
        start();
        change(R.id.settings_sound_off, 17041665, R.id.settings_sound);
    }

    @Test
    public void recorderWifi() throws Exception {
        start();
        change(R.id.settings_wifi, 17042690, R.id.settings_wifi);
    }

    @Test
    public void settingsWhileRecordingStopsItOnOk() throws Exception {
        // launch is used here rather than start, so that recording begins before Settings is
        // opened.
        activity = launch(RECORDER_SSID).get();
        recorder.setRecording(true);
        idleUntil(() -> dvrService.isRecording());
        menu(R.string.settings);
        // While recording, Settings first asks whether to stop the recording, so live view stays
        // until OK is pressed.
        assertEquals(R.id.realtimeFragment, destination(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !recorder.isRecording());
        assertEquals(R.id.settingsFragment, destination(activity));
    }

    /** Refused choices on a radio screen, a switch and the alert screens' base class: the stored value shows again. */
    @Test
    public void refusedChoiceFallsBackToStoredValue() throws Exception {
        start();
        recorder.refuseActions = true;
        tap(R.id.settings_gsensor);
        refused(R.id.settings_gsensor_high);
        // The high choice was refused, so middle, the stored value, is checked again.
        assertTrue(checked(R.id.settings_gsensor_middle));
        back();
        tap(R.id.settings_ldws);
        refused(R.id.settings_ldws);
        back();
        tap(R.id.settings_alerts, R.id.settings_typesalert_alert);
        refused(R.id.settings_typesalert_alert_speed_over);
        assertTrue(checked(R.id.settings_typesalert_alert_always));
        // Key 66818 still holds 17105409 (66818 * 256 + 1), not 17105410, the speed-over value
        // from AlertsFragmentTest.
        assertEquals(17105409, (int) recorder.settings.get(66818));
    }
}
