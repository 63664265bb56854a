// Plain stand-in for libVLC's MediaPlayer (served only as Android native code the JVM cannot
// load): it decodes nothing, but keeps the player's state (views, media, playing or paused) and
// tells a set listener of each change.
package org.videolan.libvlc;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;
        public static final int RecordChanged = 0x11a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private VLCVideoLayout layout;
    private Media media;
    private boolean playing;
    private boolean paused;
    private EventListener listener;

    /**
     * The libVLC argument is ignored, unlike libVLC's own MediaPlayer, which creates its native
     * player from it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Only the layout is kept. The display manager and the subtitle and texture-view flags are
     * ignored, unlike libVLC, which sets up its video output from them.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        this.layout = layout;
    }

    public void detachViews() {
        layout = null;
    }

    public void setMedia(Media media) {
        this.media = media;
        send(Event.MediaChanged);
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (!paused) {
            send(Event.Opening);
        }
        playing = true;
        paused = false;
        send(Event.Playing);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        paused = true;
        send(Event.Paused);
    }

    public void stop() {
        if (!playing && !paused) {
            return;
        }
        playing = false;
        paused = false;
        send(Event.Stopped);
    }

    public Media getMedia() {
        return media;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        stop();
        media = null;
        layout = null;
        listener = null;
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
