/*
 * Robolectric tests of the image-and-caption lesson screen, reached by logging in and opening a
 * topic through the AppTest helpers. The first test follows a tap on a page, the page's own audio
 * over the background track and the move to the next page. The second makes loading the background
 * track's source throw and checks that page audio still plays. The player helper reads the
 * activity's private MediaPlayer fields by reflection, so the tests depend on those field names.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.CachFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TextImageTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    @Test
    public void pagesImagesWithCaptionsAndTheirAudio() throws Exception {
        // Robolectric's player: every source plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TextImageActivity lesson = open(openTopic(logIn("13900000003", "play1234"), "Reading tabs"));
        MediaPlayer background = player(lesson, "backMusicPlayer");
        // The background track must be playing before its volume can be compared below.
        waitFor(background::isPlaying);

        // A tap on the image shows the captions and the bar.
        View caption = withText(lesson.getWindow().getDecorView(), "Six lines are the six strings.");
        // Captions stay hidden until the image is tapped.
        assertEquals(View.GONE, caption.getVisibility());
        ((ViewGroup) caption.getParent()).findViewById(R.id.item_image).performClick();
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.lyAction).getVisibility());

        // The page's own audio plays over the background, turned down to half.
        lesson.findViewById(R.id.lyExtar).performClick();
        waitFor(() -> player(lesson, "pageMusicPlayer").isPlaying());
        // The shadow records the volume set on the background player.
        assertEquals(0.5f, shadowOf(background).getLeftVolume(), 0f);

        lesson.findViewById(R.id.btnNext).performClick();
        // Page indexes start at 0, so 1 is the second page.
        assertEquals(1, ((ViewPager) lesson.findViewById(R.id.mPager)).getCurrentItem());
        assertEquals(View.VISIBLE, withText(lesson.getWindow().getDecorView(), "A number tells which fret to press.").getVisibility());
        // Leaving a page releases its audio player and clears the field, and the background
        // returns to full volume.
        assertNull(player(lesson, "pageMusicPlayer"));
        assertEquals(1f, shadowOf(background).getLeftVolume(), 0f);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.lyExtar).getVisibility());
        // On this page the next button is gone while the audio button remains.
        assertEquals(View.GONE, lesson.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void aBackgroundTrackThatCannotBePreparedIsLeftOut() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // players refuse calls after release, as a device's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The failure is keyed to the cached file path of the track, which is the source the
        // activity hands to the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(CachFileUtil.getMP3FilePath("http://media.app.example/audio/tabs-bgm.mp3")),
                new IOException("no such file"));
        TextImageActivity lesson = open(openTopic(logIn("13900000003", "play1234"), "Reading tabs"));
        // The player that failed is not kept.
        assertNull(player(lesson, "backMusicPlayer"));
        lesson.findViewById(R.id.lyExtar).performClick();
        waitFor(() -> player(lesson, "pageMusicPlayer").isPlaying());
    }

    private static MediaPlayer player(TextImageActivity activity, String name) {
        try {
            // getDeclaredField finds only fields declared on TextImageActivity itself, not
            // inherited ones.
            Field f = TextImageActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (MediaPlayer) f.get(activity);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of erroring outside the
            // assertions.
            throw new AssertionError(e);
        }
    }
}
