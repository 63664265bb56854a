/*
 * Builds a libVLC MediaPlayer event listener that only reports playback activity: each event type
 * it recognizes is written to the Android log under this class's simple name, all at error level.
 * The listener keeps no state and never acts on the player, so the same kind of listener can be
 * attached to any player instance.
 */
package com.fenlalor.client.ui.realtime;

import android.util.Log;

import org.videolan.libvlc.MediaPlayer;

public class PlayerUtils {

    private static final String LOG_TAG = PlayerUtils.class.getSimpleName();

    /**
     * Each call returns a new lambda. The checks are separate if statements rather than else-if,
     * but an event has one type, so at most one of them matches. Event types not tested here, such
     * as EndReached, pass through without a log line.
     */
    public static MediaPlayer.EventListener getEventListener(){

        return (event) -> {

            if (event.type == MediaPlayer.Event.MediaChanged) {
                Log.e(LOG_TAG, "MediaChanged");
            }
            if (event.type == MediaPlayer.Event.Opening) {
                Log.e(LOG_TAG, "Opening");
            }
            if (event.type == MediaPlayer.Event.Buffering) {
                Log.e(LOG_TAG, "Buffering");
            }
            if (event.type == MediaPlayer.Event.Playing) {
                Log.e(LOG_TAG, "Playing");
            }
            if (event.type == MediaPlayer.Event.Paused) {
                Log.e(LOG_TAG, "Paused");
            }
            if (event.type == MediaPlayer.Event.EncounteredError) {
                // EncounteredError is logged as "Stream Error" rather than under its constant's
                // name, so search the log for that text.
                Log.e(LOG_TAG, "Stream Error");
            }
            if (event.type == MediaPlayer.Event.Stopped) {
                Log.e(LOG_TAG, "Stopped");
            }
            if (event.type == MediaPlayer.Event.TimeChanged) {
                Log.e(LOG_TAG, "TimeChanged");
            }
            if (event.type == MediaPlayer.Event.PositionChanged) {
                Log.e(LOG_TAG, "PositionChanged");
            }
            if (event.type == MediaPlayer.Event.SeekableChanged) {
                Log.e(LOG_TAG, "SeekableChanged");
            }
            if (event.type == MediaPlayer.Event.PausableChanged) {
                Log.e(LOG_TAG, "PausableChanged");
            }
            if (event.type == MediaPlayer.Event.LengthChanged) {
                Log.e(LOG_TAG, "LengthChanged");
            }
            if (event.type == MediaPlayer.Event.Vout) {
                Log.e(LOG_TAG, "Vout");
            }
            if (event.type == MediaPlayer.Event.ESAdded) {
                Log.e(LOG_TAG, "ESAdded");
            }
            if (event.type == MediaPlayer.Event.ESDeleted) {
                Log.e(LOG_TAG, "ESDeleted");
            }
            if (event.type == MediaPlayer.Event.ESSelected) {
                Log.e(LOG_TAG, "ESSelected");
            }
            if (event.type == MediaPlayer.Event.RecordChanged) {
                Log.e(LOG_TAG, "RecordChanged");
            }
        };
    }

}
