/*
 * Robolectric tests of the video settings screens below the Video row. Each change call names both
 * rows, and only the last one is tapped again after the back toggle. Most tests only hand change a
 * choice and its value. The data stamp test also checks that a second box stays on, and the speed
 * test checks the toolbar title.
 */
package com.fenlalor.client.ui.settings.video;

import static com.fenlalor.client.ui.settings.SettingsUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenlalor.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /** Every screen here is reached from Settings, opened from the drawer. */
    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void resolution() throws Exception {
        // 16908566 >> 8 is key 66049 (66049 * 256 + 22), under which both the app and the recorder
        // must hold the value.
        change(R.id.video_HD, 16908566, R.id.settings_video, R.id.settings_resolution);
    }

    @Test
    public void quality() throws Exception {
        change(R.id.video_quality_good, 16908803, R.id.settings_video, R.id.settings_quality);
    }

    @Test
    public void duration() throws Exception {
        change(R.id.settings_duration_5, 16913412, R.id.settings_video, R.id.settings_duration);
    }

    /** Date and position together: the value is kept under the stamp's own key, 66056. */
    @Test
    public void dataStamp() throws Exception {
        change(R.id.settings_data_position, 16910339, R.id.settings_video, R.id.settings_data);
        // Choosing position leaves date checked, so both are stamped together.
        assertTrue(checked(R.id.settings_data_date));
    }

    @Test
    public void speedStampTitledAsItsRow() throws Exception {
        tap(R.id.settings_video);
        CharSequence row = ((TextView) find(R.id.settings_speed)).getText();
        // Video is already open, so change gets only the speed row. Back then lands on the video
        // list and taps that row again.
        change(R.id.settings_speed_mlph, 16914947, R.id.settings_speed);
        // The speed screen's toolbar title is its row's own text.
        assertEquals(row, ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
    }
}
