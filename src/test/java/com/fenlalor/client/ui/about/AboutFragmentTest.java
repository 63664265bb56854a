/*
 * Launches the app against the local recorder server, opens About from the drawer and checks its
 * texts and its fill bar. It covers a recorder with storage and one without.
 */
package com.fenlalor.client.ui.about;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import com.fenlalor.client.R;
import com.fenlalor.client.stubs.RecorderStub;
import com.fenlalor.client.ui.root.MainActivity;
import com.fenlalor.client.ui.root.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /** Opens About from the drawer; returns what it shows once the recorder's info is in. */
    private static String about(MainActivity activity) throws Exception {
        // Opens About through the drawer, as a user would.
        MainActivityTest.menu(activity, "About");
        // Waits for the Battery label, which appears only once the recorder's info has arrived.
        idleUntil(() -> texts(activity.findViewById(R.id.nav_host_fragment)).contains("Battery"));
        return texts(activity.findViewById(R.id.nav_host_fragment));
    }

    /**
     * How full the storage bar is, as a percentage.
     */
    private static int fill(MainActivity activity) {
        return ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress();
    }

    @Test
    public void showsTheRecordersInfo() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        // Changes the recorder's archive while holding the recorder's lock, because its server may
        // answer from another thread.
        synchronized (recorder) {
            // 15 000 000 KB more: 14 653 of 30 436 MB filled.
            recorder.archive.add(new RecorderStub.Entry("VID_0100.mp4", true, 15_000_000, 0));
        }
        // Free space: 30 436 − 14 653 = 15 783 MB, which is 15.4 GB and shown as 15 GB.
        assertEquals("1.0.1 | 1.0.3 | 0123456789 | Free space: 15 GB | Battery: 87% | ", about(activity));
        // 14 653 / 30 436 is 0.48, shown as 48.
        assertEquals(48, fill(activity));
    }

    @Test
    public void recorderWithoutStorageShowsZero() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        // Set before About opens, so the info it loads reports no storage.
        recorder.hasStorage = false;
        assertEquals("1.0.1 | 1.0.3 | 0123456789 | Free space: 0 GB | Battery: 87% | ", about(activity));
        // Without storage the bar stays at 0 and free space shows as 0 GB.
        assertEquals(0, fill(activity));
    }
}
