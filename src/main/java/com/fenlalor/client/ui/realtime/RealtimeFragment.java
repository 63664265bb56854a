/*
 * Shows the DVR's live video stream through libVLC, together with recording controls and toolbar
 * status icons for SD card, GPS and emergency marking. The player is built in onCreate only when a
 * DVR connection exists. The stream source is set in onStart, but playback begins only once the
 * DVR reports that it is recording, either from the recording check or system info fetched in
 * onResume, or from DvrService broadcasts handled by dvrServiceReceiver. Toolbar clicks and dialog
 * confirmations call DvrService operations whose results arrive later as broadcasts. Teardown
 * mirrors setup: pause and unregister in onPause, stop and detach in onStop, release in onDestroy.
 */
package com.fenlalor.client.ui.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenlalor.client.R;
import com.fenlalor.client.core.log.LOG;
import com.fenlalor.client.core.models.SystemInfo;
import com.fenlalor.client.core.network.Url;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.ui.dialogs.YesNoDialog;
import com.fenlalor.client.ui.root.CoreFragment;
import com.fenlalor.client.util.MyChronometer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class RealtimeFragment extends CoreFragment implements View.OnClickListener {

    private static String LOG_TAG = RealtimeFragment.class.getSimpleName();

    // UI components
    private SimpleDateFormat format= new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Background switches between stop and record drawables in uiUpdateRecordingStatus; a click
     * toggles recording on the DVR.
     */
    private ImageButton record;
    /**
     * Belongs to the activity, not to this fragment's layout, so icons looked up through it
     * persist after this fragment's view is gone.
     */
    private Toolbar toolbar;
    /**
     * Counts recording time; startVideo seeds it from the DVR's progress and stopVideo resets it.
     */
    private MyChronometer time;

    /**
     * Replaced by a new non-reference-counted lock on every onResume, so a single release() undoes
     * any number of acquire() calls.
     */
    private PowerManager.WakeLock wakeLock;

    // VLC classes
    private VLCVideoLayout mVideoLayout = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    private YesNoDialog stopRecordAndFormatSDCardDialog;
    private YesNoDialog clearCacheDialog;
    private YesNoDialog formatSDCardDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(LOG_TAG,"onCreate");

        // Without a DVR connection the player and LibVLC are never created and stay null. The null
        // checks in onStart, onPause, onStop and onDestroy depend on this.
        if(!isConnectedToDvr()){
            goConnectionErrorFragment();
        }else{
            // VLC options
            ArrayList<String> optionsList = new ArrayList<>();
            // Caching options are in milliseconds, so network and live input are buffered about
            // two seconds, which trades latency for smoother playback.
            optionsList.add("-vvvvv");
            optionsList.add("--ffmpeg-hw");
            optionsList.add("--avcodec-fast");
            optionsList.add("--avcodec-dr");
            optionsList.add("--zoom=0.1");
            optionsList.add("--avcodec-skiploopfilter=4");
            optionsList.add("--rtsp-frame-buffer-size=13107200");
            optionsList.add("--network-caching=2000");
            optionsList.add("--live-caching=2000");
            optionsList.add("--sout-rtp-caching=1000");
            // create player
            mLibVLC = new LibVLC(getMainActivity(), optionsList);
            mMediaPlayer = new MediaPlayer(mLibVLC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_realtime, container, false);

        Log.i(LOG_TAG,"onCreateView");

        if(getMainActivity()!=null)
            toolbar = getMainActivity().getToolBar();

        TextView date = view.findViewById(R.id.realtime_date);
        time = view.findViewById(R.id.realtime_time);
        date.setText(format.format(Calendar.getInstance().getTime()));

        // Routing these toolbar icons to this fragment means its onClick also receives clicks on
        // activity views.
        toolbar.findViewById(R.id.ic_screenshot).setOnClickListener(this);
        toolbar.findViewById(R.id.ic_favorite).setOnClickListener(this);
        toolbar.findViewById(R.id.ic_sdcard).setOnClickListener(this);
        toolbar.findViewById(R.id.ic_gps).setOnClickListener(this);

        record = view.findViewById(R.id.realtime_record);
        record.setOnClickListener(this);

        // The stop-record dialog's lambda reads formatSDCardDialog only when confirmed, so the
        // order of these three calls does not matter.
        initStopRecordAndFormatDialog();
        initClearCacheDialog();
        initFormatSDCardDialog();

        mVideoLayout = view.findViewById(R.id.video_layout);

        showToolbar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(LOG_TAG,"onStart");

        if(mMediaPlayer == null) {
            return;
        }

        // Attaching the output to a Video Layout
        mMediaPlayer.attachViews(mVideoLayout, null, false, false);

        // Set up player
        Media media = new Media(mLibVLC, Uri.parse(Url.getDvrStreamingUrl()));
        // setMedia does not start playback; play() does, after a recording is reported. The player
        // holds its own reference, so the local Media is released right away.
        try {
            mMediaPlayer.setMedia(media);
            media.release();
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(LOG_TAG, "onResume");

        // Wake lock to prevent sleep during recording
        PowerManager pm = (PowerManager) getMainActivity().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on while the stream plays; it is acquired in
        // play() and released in onPause and stopVideo.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.fenlalor.client:GStreamerPlay");
        wakeLock.setReferenceCounted(false);

        toolbar.findViewById(R.id.toolbar_realtime).setVisibility(View.VISIBLE);

        // Lets the device rotate with the sensor while the live view is visible.
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Register BroadcastReceiver
        ContextCompat.registerReceiver(getMainActivity(), dvrServiceReceiver,
                new IntentFilter(DvrService.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // getDvrService() can be null when the service is not bound yet; UI state then waits for
        // the first broadcast.
        if (getDvrService() != null) {
            // Get initial system info from DVR and show it on UI
            disposable.add(getDvrService()
                    .getSystemInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((systemInfo) -> uiUpdate(systemInfo), e -> Log.e(LOG_TAG, "", e)));

            // If recording is running now - set recording indicator runs too
            if (getDvrService().isRecording()) {
                // Covers a recording started while this fragment was not listening, since the
                // RECORDING_STARTED broadcast would have been missed.
                startVideo(getDvrService().getRecordingProgress());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(LOG_TAG, "onPause");

        if(mMediaPlayer!=null) {
            // Only pauses, so the media stays set; playback resumes through play() when a
            // recording is reported again.
            mMediaPlayer.pause();
        }
        if(wakeLock!=null) {
            // Release happens even if the lock was never acquired.
            wakeLock.release();
        }

        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        toolbar.findViewById(R.id.toolbar_realtime).setVisibility(View.GONE);

        try {
            // Wrapped in try because unregisterReceiver throws if the receiver is not registered.
            getMainActivity().unregisterReceiver(dvrServiceReceiver);
        }catch (Exception e){
            Log.d(LOG_TAG, "dvrServiceReceiver unregister exception");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(LOG_TAG,"onStop");

        if(mMediaPlayer != null) {

            // Stop before detaching so the output is not drawing into views that are being
            // removed; onStart reattaches and sets the media again.
            mMediaPlayer.stop();

            // Detaching the output from VLC VideoLayout
            mMediaPlayer.detachViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(LOG_TAG,"onDestroy");

        if(mMediaPlayer!=null) {
            // Releasing VLC
            mMediaPlayer.release();
            // The player is released before the LibVLC instance it was created from.
            mLibVLC.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initStopRecordAndFormatDialog() {
        // Chained confirmation: stopping the recording leads straight into the format
        // confirmation, so formatting never runs during a recording.
        stopRecordAndFormatSDCardDialog = new YesNoDialog(
                getContext(), R.string.format_sd_stop_record_message, () -> {
            getDvrService().stopRecording();
            formatSDCardDialog.showDialog();
        });
    }

    private void initClearCacheDialog() {
        clearCacheDialog = new YesNoDialog(getContext(), R.string.clear_gps_cache_message, () -> {
            clearGpsCache();
        });
    }

    private void initFormatSDCardDialog() {
        formatSDCardDialog = new YesNoDialog(getContext(), R.string.format_sd_message, () -> {
            formatSdCard();
        });
    }

    /**
     * Starts playback after a short delay, unless the video is already playing
     */
    private synchronized void play() {

        // If Video already playing, or there is no player (no DVR connection at onCreate) - return
        if (mMediaPlayer == null || mMediaPlayer.isPlaying()) return;

        // isPlaying() is checked when play() is called, not when this timer fires, so two calls
        // within 250 ms each schedule a play() and a wake lock acquire.
        disposable.add(Single.timer(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {

                    Log.i(LOG_TAG, "Play pressed");

                    mMediaPlayer.play();
                    // The 360000 ms timeout releases the lock automatically after six minutes if
                    // nothing releases it first.
                    wakeLock.acquire(360000);

                }, e -> Toast.makeText(getMainActivity(), "Can't play video.", Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        showToolbar();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Dispatches on view ids from both the toolbar and this fragment's layout; unknown ids do
        // nothing.
        switch (view.getId()) {
            case R.id.ic_favorite:
                onClickFavorite();
                break;
            case R.id.ic_gps:
                onClickGpsClear();
                break;
            case R.id.ic_screenshot:
                onClickScreenshot();
                break;
            case R.id.ic_sdcard:
                onClickSdCard();
                break;
            case R.id.realtime_record:
                onClickRecord();
                break;
            default:break;
        }
    }

    private void onClickGpsClear() {
        clearCacheDialog.showDialog();
    }

    private void onClickSdCard() {
        // When recording is active, the user confirms stopping it first; otherwise the format
        // question is asked directly.
        if(getDvrService().isRecording()) {
            stopRecordAndFormatSDCardDialog.showDialog();
        } else {
            formatSDCardDialog.showDialog();
        }
    }

    private void clearGpsCache() {
        // Only the result is moved to the main thread; the operation's own threading comes from
        // DvrService.
        disposable.add(getDvrService().clearGpsCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Log.i(LOG_TAG, "Clear GPS cache has been successfuly completed"),
                        e -> Log.e(LOG_TAG, "Clear GPS cache problems", e)));
    }

    private void formatSdCard() {
        disposable.add(getDvrService().formatSdCard()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Log.i(LOG_TAG, "Format SD card has been successfuly completed"),
                        e -> Log.e(LOG_TAG, "Format SD card problems", e)));
    }

    private void onClickFavorite() {
        // Success needs no UI change here, since the emergency icon updates from the next
        // SYSTEM_INFO_UPDATED broadcast.
        disposable.add(getDvrService().markEmergencyRealTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> Log.e(LOG_TAG, "Unable to mark emergency", e)));
    }

    private void onClickScreenshot() {
        disposable.add(getDvrService().makePhoto()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> Log.e(LOG_TAG, "Unable to take photo", e)));
    }

    private void onClickRecord() {
        // The UI does not change here; startVideo or stopVideo runs when the RECORDING_STARTED or
        // RECORDING_STOPPED broadcast arrives.
        getDvrService().toggleRecording();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.registrator);
    }

    // UI updating methods

    private void startVideo(Integer recordingProgress) {
        LOG.d(LOG_TAG, "startVideo");

        uiUpdateRecordingStatus(true);

        // Progress is in seconds, with null or -1 meaning unknown: for example 42 sets the
        // chronometer to 42000 ms elapsed, while -1 leaves its current base in place.
        if(recordingProgress != null && recordingProgress != -1) {
            time.setMsElapsed(recordingProgress * 1000);
        }

        time.start();
        play();
    }

    private void stopVideo() {
        time.stop();
        // Resetting the base to now makes the chronometer show zero for the next recording.
        time.setBase(SystemClock.elapsedRealtime());
        if(mMediaPlayer!=null) {
            mMediaPlayer.stop();
        }
        wakeLock.release();

        uiUpdateRecordingStatus(false);
    }

    private void uiUpdate(SystemInfo systemInfo) {
        // A broadcast without a SystemInfo extra leaves the UI unchanged.
        if(systemInfo == null) {
            return;
        }

        uiUpdateSdCardStatus(systemInfo.hasStorage());
        uiUpdateGpsStatus(systemInfo.hasGps());
        uiUpdateEmergencyStatus(systemInfo.isProcessingEmergency());

        // Redraw the toolbar with the updated icons
        toolbar.invalidate();

        // Starts only the stream; the record icon and chronometer change only through startVideo.
        if (systemInfo.isRecording()) {
            play();
        }
    }

    private void uiUpdateRecordingStatus(boolean isRecording) {
        if(isRecording) {
            record.setBackgroundResource(R.drawable.ic_stop);
            ((ImageView) toolbar.findViewById(R.id.ic_status)).setImageResource(R.drawable.ic_status_rec);
        } else {
            record.setBackgroundResource(R.drawable.ic_rec);
            ((ImageView) toolbar.findViewById(R.id.ic_status)).setImageResource(R.drawable.ic_status_stop);
        }
    }

    private void uiUpdateSdCardStatus(boolean hasStorage) {
        if(hasStorage)
            ((ImageView) toolbar.findViewById(R.id.ic_sdcard)).setImageResource(R.drawable.ic_sdcard_ok);
        else{
            ((ImageView) toolbar.findViewById(R.id.ic_sdcard)).setImageResource(R.drawable.ic_sdcard);
            // Shown on every update without storage, so repeated system info broadcasts repeat the
            // toast.
            Toast.makeText(getContext(),
                    getResources().getText(R.string.sd_card_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void uiUpdateGpsStatus(boolean hasGps) {
        if(hasGps)
            ((ImageView) toolbar.findViewById(R.id.ic_gps)).setImageResource(R.drawable.ic_gps_on);
        else
            ((ImageView) toolbar.findViewById(R.id.ic_gps)).setImageResource(R.drawable.ic_gps_off);
    }

    private void uiUpdateEmergencyStatus(boolean isProcessingEmergency) {
        if(isProcessingEmergency)
            ((ImageView) toolbar.findViewById(R.id.ic_favorite)).setImageResource(R.drawable.ic_favorite_on);
        else
            ((ImageView) toolbar.findViewById(R.id.ic_favorite)).setImageResource(R.drawable.ic_favorite);
    }

    // Broadcast receiver for DvrService events

    private BroadcastReceiver dvrServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DATA_STATUS selects the event, and the type of DATA_OBJECT depends on it: SystemInfo
            // for SYSTEM_INFO_UPDATED, Integer seconds for RECORDING_STARTED, nothing read for
            // RECORDING_STOPPED.
            DvrService.STATUS status = (DvrService.STATUS) intent.getSerializableExtra(DvrService.DATA_STATUS);
            if(status == null) {
                return;
            }
            Log.v(LOG_TAG, String.format("DVR status update received, %s", status));
            switch (status) {
                case SYSTEM_INFO_UPDATED:
                    SystemInfo systemInfo = (SystemInfo) intent.getSerializableExtra(DvrService.DATA_OBJECT);
                    uiUpdate(systemInfo);
                    break;
                case RECORDING_STARTED:
                    Integer recordingProgress = (Integer) intent.getSerializableExtra(DvrService.DATA_OBJECT);
                    startVideo(recordingProgress);
                    break;
                case RECORDING_STOPPED:
                    stopVideo();
                    break;
                default:
                    break;
            }
        }
    };

}
