/*
 * Drives the app against the local recorder server and checks how DvrService follows Wi-Fi. Losing
 * the recorder's network shrinks the drawer to Archive and Close and moves the live view to the
 * connection error screen, while the archive screen stays. With the recorder reachable, the
 * service sets the recorder's clock and time zone, polls info, broadcasts status changes and binds
 * the process to the recorder's network until Wi-Fi is lost.
 */
package com.fenlalor.client.core.services;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.ViewGroup;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.SystemInfo;
import com.fenlalor.client.ui.root.MainActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DvrServiceTest {

    /**
     * Drawer row texts as texts() joins them, each followed by " | ".
     */
    private static final String CONNECTED_MENU = "Recorder | Archive | Settings | About | Close | ";
    private static final String DISCONNECTED_MENU = "Archive | Close | ";

    private static String menu(MainActivity activity) {
        // the closed drawer is invisible: its rows are read one by one
        ViewGroup rows = activity.findViewById(R.id.navigation_recycler_view);
        StringBuilder shown = new StringBuilder();
        // Concatenates each row's texts in display order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(texts(rows.getChildAt(i)));
        }
        return shown.toString();
    }

    @Test
    public void wifiJoinAndLossSwitchMenuAndLeaveLiveView() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        // The menu fills in after launch, so the test waits for it instead of asserting at once.
        idleUntil(() -> menu(activity).equals(CONNECTED_MENU));
        setWifi(null);
        // Losing Wi-Fi on the live view sends the app to the connection error screen.
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
        assertEquals(DISCONNECTED_MENU, menu(activity));
        // Rejoining the recorder restores the full menu without a relaunch.
        setWifi(RECORDER_SSID);
        idleUntil(() -> menu(activity).equals(CONNECTED_MENU));
    }

    @Test
    public void lossOnArchiveStaysThere() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        // Opens the drawer, then taps row 1, which is Archive in CONNECTED_MENU.
        activity.findViewById(R.id.toolbar_menu_toggle).performClick();
        idle();
        ((ViewGroup) activity.findViewById(R.id.navigation_recycler_view)).getChildAt(1).performClick();
        idle();
        assertEquals(R.id.archiveListFragment, destination(activity));
        setWifi(null);
        idleUntil(() -> menu(activity).equals(DISCONNECTED_MENU));
        // Unlike the live view, the archive screen stays after the Wi-Fi loss.
        assertEquals(R.id.archiveListFragment, destination(activity));
    }

    @Test
    public void setsClockThenPollsInfoWhileConnected() throws Exception {
        // Only the recorder and the service are started here; no activity is launched.
        startRecorder();
        // Reference time in seconds, read just before the service starts; the clock sent to the
        // recorder must fall within 5 s of it.
        long now = System.currentTimeMillis() / 1000;
        startDvrService();
        // The clock gets set once the service is up, before this test sets any Wi-Fi.
        idleUntil(() -> recorder.timeSet != 0);
        assertTrue(Math.abs(recorder.timeSet - now) < 5);
        // The recorder receives the JVM's default time zone id.
        assertEquals(TimeZone.getDefault().getID(), recorder.timeZone);

        List<Object> statuses = new ArrayList<>();
        List<SystemInfo> infos = new ArrayList<>();
        // Records every status broadcast in order, along with each SystemInfo sent as the data
        // object.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getSerializableExtra(DvrService.DATA_STATUS));
                if (intent.getSerializableExtra(DvrService.DATA_OBJECT) instanceof SystemInfo) {
                    infos.add((SystemInfo) intent.getSerializableExtra(DvrService.DATA_OBJECT));
                }
            }
        }, new IntentFilter(DvrService.NOTIFICATION));
        setWifi(RECORDER_SSID);
        idleUntil(() -> !infos.isEmpty());
        // The first info to arrive must report minor version 3.
        assertEquals(3, infos.get(0).getMinorVersion());
        // The system hands the recorder's network over; the process is bound to it.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network wifi = ShadowNetwork.newInstance(1);
        // By now the service has registered exactly one network callback.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        // Plays the system's part: the callback hears that the network is available.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(wifi);
        assertEquals(wifi, connectivity.getBoundNetworkForProcess());
        // The next poll sees the changed recording state and broadcasts RECORDING_STARTED; turning
        // it off later gives RECORDING_STOPPED.
        recorder.setRecording(true);
        idleUntil(() -> statuses.contains(DvrService.STATUS.RECORDING_STARTED));
        assertTrue(dvrService.isRecording());
        recorder.setRecording(false);
        idleUntil(() -> statuses.contains(DvrService.STATUS.RECORDING_STOPPED));
        // Answered polls are not kept: the clock's call and the last poll at most.
        assertTrue(((CompositeDisposable) ReflectionHelpers.getField(dvrService, "disposable")).size() <= 2);
        // Wi-Fi lost: both the process binding and the registered callback must be gone
        // afterwards.
        setWifi(null);
        // Without the recorder, the network request ends and other networks carry the app again.
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // The first status broadcast was CONNECTED and the last was DISCONNECTED.
        assertEquals(DvrService.STATUS.CONNECTED, statuses.get(0));
        assertEquals(DvrService.STATUS.DISCONNECTED, statuses.get(statuses.size() - 1));
    }
}
