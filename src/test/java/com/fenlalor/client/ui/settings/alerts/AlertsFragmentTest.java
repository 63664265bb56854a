/*
 * Robolectric tests of the alert-type screens, which sit two rows below Settings. Each change call
 * taps Alerts and then the screen's row. After the back toggle it taps only that last row again,
 * since back returns to the Alerts list.
 */
package com.fenlalor.client.ui.settings.alerts;

import static com.fenlalor.client.ui.settings.SettingsUi.*;

import com.fenlalor.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

    /** Every screen here is reached from Settings, opened from the drawer. */
    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void cameraSpeed() throws Exception {
        // 17105155 >> 8 is key 66817, one below the alert mode's key 66818.
        change(R.id.settings_typesalert_camera_speed_voice, 17105155, R.id.settings_alerts, R.id.settings_typesalert_camera_speed);
    }

    @Test
    public void cameraDistance() throws Exception {
        change(R.id.settings_typesalert_camera_distance_early, 17106179, R.id.settings_alerts, R.id.settings_typesalert_camera_distance);
    }

    @Test
    public void alertMode() throws Exception {
        change(R.id.settings_typesalert_alert_speed_over, 17105410, R.id.settings_alerts, R.id.settings_typesalert_alert);
    }
}
