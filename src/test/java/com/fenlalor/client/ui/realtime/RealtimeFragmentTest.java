/*
 * Drives the live view after launching on the recorder's Wi-Fi: the RTSP player, the status icons
 * refreshed from the recorder's info, the record button and timer, photo and emergency marks, and
 * the confirm dialogs for clearing the GPS cache and formatting the card. Icons are compared by
 * the resource id their drawable was created from, the player is read by reflection from the
 * current screen of the navigation host, and the timer as elapsed time minus the chronometer's
 * base. Dialogs are answered with answer(), which also checks the question asked.
 */
package com.fenlalor.client.ui.realtime;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.core.services.RetrofitApiFactory;
import com.fenlalor.client.ui.root.MainActivity;
import com.fenlalor.client.util.MyChronometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RealtimeFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Kept for the tests that save state, pause or resume this activity.
        controller = launch(RECORDER_SSID);
        activity = controller.get();
        // the first info/ answer is shown
        idleUntil(() -> icon(R.id.ic_gps) == R.drawable.ic_gps_on);
    }

    private MediaPlayer player() {
        // The primary navigation fragment of the host's child manager is the screen shown now;
        // mMediaPlayer is private, hence ReflectionHelpers.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment(), "mMediaPlayer");
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int recordButton() {
        // The record button's state shows in its background, not in an image drawable.
        return shadowOf(activity.findViewById(R.id.realtime_record).getBackground()).getCreatedFromResId();
    }

    /** Milliseconds the timer shows now. */
    private long timer() {
        // E.g. a base set 5000 ms before now gives 5000.
        return SystemClock.elapsedRealtime() - ((MyChronometer) activity.findViewById(R.id.realtime_time)).getBase();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Checks the open dialog's question and presses one of its buttons. */
    private void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void streamAndStatusIcons() throws Exception {
        // The stream points at the host from the dvr.host property on port 8554, but plays only
        // while the recorder records.
        assertEquals("rtsp://" + System.getProperty("dvr.host") + ":8554", player().getMedia().getUri().toString());
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_sdcard_ok, icon(R.id.ic_sdcard));
        assertEquals(R.drawable.ic_favorite, icon(R.id.ic_favorite));
        assertEquals(R.drawable.ic_status_stop, icon(R.id.ic_status));

        // Losing the card must change the icon and show the sd_card_not_found toast.
        recorder.hasStorage = false;
        idleUntil(() -> icon(R.id.ic_sdcard) == R.drawable.ic_sdcard);
        assertEquals(activity.getString(R.string.sd_card_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordToggleWithEmergencyMark() throws Exception {
        long[] started = new long[2];
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // runs right after the screen's receiver: what the timer shows then, and the progress sent
                if (intent.getSerializableExtra(DvrService.DATA_STATUS) == DvrService.STATUS.RECORDING_STARTED) {
                    started[0] = timer();
                    // The progress arrives as an Integer number of seconds; multiplying by 1000L
                    // in long makes it comparable with the timer's milliseconds.
                    started[1] = (Integer) intent.getSerializableExtra(DvrService.DATA_OBJECT) * 1000L;
                }
            }
        }, new IntentFilter(DvrService.NOTIFICATION));

        click(R.id.realtime_record);
        idleUntil(() -> icon(R.id.ic_status) == R.drawable.ic_status_rec);
        assertTrue(recorder.isRecording());
        // Equal values mean the screen set the timer's base from the progress sent with
        // RECORDING_STARTED.
        assertEquals(started[1], started[0]);
        assertEquals(R.drawable.ic_stop, recordButton());
        idleUntil(() -> player().isPlaying());

        click(R.id.ic_favorite);
        idleUntil(() -> icon(R.id.ic_favorite) == R.drawable.ic_favorite_on);

        click(R.id.realtime_record);
        idleUntil(() -> icon(R.id.ic_status) == R.drawable.ic_status_stop);
        assertEquals(R.drawable.ic_rec, recordButton());
        assertFalse(player().isPlaying());
        // Stopping also stops the player and sets the timer back to 00:00.
        assertEquals("00:00", ((MyChronometer) activity.findViewById(R.id.realtime_time)).getText().toString());
        // the video just recorded is kept as an emergency one
        assertTrue(recorder.emergency.contains("VID_0004.mp4"));
    }

    @Test
    public void photoAndEmergencyMark() throws Exception {
        click(R.id.ic_screenshot);
        idleUntil(() -> recorder.archive.size() == 4);
        // The photo is the recorder's fourth entry.
        assertEquals("IMG_0004.jpg", recorder.archive.get(3).name);

        // not recording: the last video is marked
        click(R.id.ic_favorite);
        idleUntil(() -> recorder.emergency.contains("VID_0003.mp4"));
    }

    @Test
    public void gpsCacheAndFormatAskFirst() throws Exception {
        click(R.id.ic_gps);
        answer(R.string.clear_gps_cache_message, AlertDialog.BUTTON_NEGATIVE);
        click(R.id.ic_sdcard);
        answer(R.string.format_sd_message, AlertDialog.BUTTON_NEGATIVE);
        // a later call has reached the recorder: neither Cancel sent anything
        click(R.id.ic_screenshot);
        idleUntil(() -> recorder.archive.size() == 4);
        // The recorder's info is read directly through the API: it still reports GPS, so the
        // Cancel sent no cache clear.
        assertTrue(RetrofitApiFactory.getDvrApi().systemInfo().blockingGet().hasGps());

        click(R.id.ic_gps);
        answer(R.string.clear_gps_cache_message, AlertDialog.BUTTON_POSITIVE);
        // Confirming clears the cache, and the next info shows GPS off.
        idleUntil(() -> icon(R.id.ic_gps) == R.drawable.ic_gps_off);
        click(R.id.ic_sdcard);
        answer(R.string.format_sd_message, AlertDialog.BUTTON_POSITIVE);
        // Formatting empties the recorder's archive.
        idleUntil(() -> recorder.archive.isEmpty());
    }

    @Test
    public void formatWhileRecordingStopsFirst() throws Exception {
        recorder.setRecording(true);
        idleUntil(() -> dvrService.isRecording());
        click(R.id.ic_sdcard);
        // While recording, the stop question comes first; the format question follows only once
        // recording has stopped.
        answer(R.string.format_sd_stop_record_message, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !recorder.isRecording());
        answer(R.string.format_sd_message, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> recorder.archive.isEmpty());
    }

    /**
     * Restored after the process died, with the recorder's Wi-Fi gone meanwhile: the error screen, and back from it
     * the live view made without a player, which still follows a recording once the recorder is back.
     */
    @Test
    public void restoredWithoutTheRecorderShowsTheErrorScreen() throws Exception {
        Bundle state = new Bundle();
        // Saves the state, then stops this activity, so the new one below is restored from that
        // state.
        controller.saveInstanceState(state).pause().stop();
        setWifi(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
        activity.onBackPressed();
        idle();
        assertEquals(R.id.realtimeFragment, destination(activity));
        setWifi(RECORDER_SSID);
        recorder.setRecording(true);
        idleUntil(() -> icon(R.id.ic_status) == R.drawable.ic_status_rec);
        recorder.setRecording(false);
        idleUntil(() -> icon(R.id.ic_status) == R.drawable.ic_status_stop);
    }

    @Test
    public void recordingAtResumeStartsTimerFromProgress() throws Exception {
        controller.pause();
        recorder.setRecording(true);
        // Waits until the recorder reports at least one second of progress while the screen is
        // paused.
        idleUntil(() -> dvrService.getRecordingProgress() >= 1);
        controller.resume();
        // The timer is checked right after resume with no idle, so the resume itself must set the
        // base from the progress, e.g. progress 1 gives 1000 ms.
        assertEquals(dvrService.getRecordingProgress() * 1000L, timer());
        assertEquals(R.drawable.ic_status_rec, icon(R.id.ic_status));
        assertEquals(R.drawable.ic_stop, recordButton());
        idleUntil(() -> player().isPlaying());
    }
}
