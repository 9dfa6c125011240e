/*
 * Opens the C major scale topic as Amy and follows the player's single button: disabled with the
 * loading label while the audio is prepared, then the pause label once playback starts, and each
 * tap swaps between the play label and the pause label. Each test starts with no remembered user.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AudioPlayerTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    @Test
    public void playsAndPausesACoursewareAudio() throws Exception {
        // Robolectric's player: every source plays for a minute, ready 0.2 s after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 200));
        AudioPlayerActivity player = open(openTopic(logIn("13900000003", "play1234"), "C major scale"));
        TextView play = (TextView) withText(player.getWindow().getDecorView(), "加载中...");
        assertFalse(play.isEnabled());
        // Waits out the 200 ms delay before the player reports it is prepared and playback begins.
        waitFor(() -> "暂停".contentEquals(play.getText()));
        play.performClick();
        assertEquals("播放", play.getText().toString());
        play.performClick();
        assertEquals("暂停", play.getText().toString());
    }
}
