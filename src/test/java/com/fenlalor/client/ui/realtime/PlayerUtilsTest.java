/*
 * Attaches PlayerUtils' event listener to a libVLC MediaPlayer, takes it through a media change,
 * play, pause and stop, and checks that the listener logged each event's name under the
 * "PlayerUtils" tag in order.
 */
package com.fenlalor.client.ui.realtime;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void logsPlayerEvents() {
        MediaPlayer player = new MediaPlayer(null);
        player.setEventListener(PlayerUtils.getEventListener());
        player.setMedia(new Media(null, Uri.parse("rtsp://127.0.0.1:8554")));
        player.play();
        player.pause();
        player.stop();
        StringBuilder logged = new StringBuilder();
        // Messages are joined in the order they were logged, so the order of events is checked
        // too.
        ShadowLog.getLogsForTag("PlayerUtils").forEach(l -> logged.append(l.msg).append(' '));
        assertEquals("MediaChanged Opening Playing Paused Stopped ", logged.toString());
    }
}
