/*
 * Exercises the play screen, reached from a topic's detail screen through its play button. The
 * tests cover fetching and converting the backing track, downloading the score file, playing by
 * tapping the GL surface, and the score sent to the test server. They also cover a challenge with
 * no backing, a game opened before the previous one is destroyed, the scene's buttons and the
 * balloon game's log. playToTheEnd and scoreFile are shared with the rules test. playToTheEnd
 * waits for the score file before it taps and returns the result dialog that is showing.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrabex.juce.JuceJNIHelper;

import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.junit.Test;
import org.obvazo.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.ui.dialog.PlayResultDialog;
import me.evtatia.iguitarenterprise.util.CachFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

    /** Taps the game surface: starts the song, then strums near each of the first beats; waits for the result dialog. */
    public static PlayResultDialog playToTheEnd(GameActivity game, String gtp) throws Exception {
        // Tapping is held back until the score file is on disk.
        waitFor(() -> FileUtils.IsFileExist(scoreFile(gtp)));
        game.getGLSurfaceView().performClick();
        for (int beat = 0; beat < 8; beat++) {
            // Each beat advances the main looper by 500 ms of simulated time, and the short real
            // sleep gives work off the main thread time to follow before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(40);
            game.getGLSurfaceView().performClick();
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlayResultDialog && ShadowDialog.getLatestDialog().isShowing());
        return (PlayResultDialog) ShadowDialog.getLatestDialog();
    }

    /** Where the game keeps a downloaded score file. */
    static String scoreFile(String url) {
        // The cached score is named only by the file name taken from the URL's path, under the GTP
        // cache directory.
        return CachFileUtil.getGtpFilePath(FileUtils.GuessFileNameFromPath(url));
    }

    @Test
    public void playFetchesAndConvertsTheBackingThenScoresThePlay() throws Exception {
        String mp3 = CachFileUtil.getMP3FilePath("http://media.app.example/audio/twinkle.mp3");
        // Robolectric's MediaExtractor reads no MP3: the backing's format is given to it (the decoding is libmp3lame's).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3), MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[0]);
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Twinkle, twinkle"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        Intent next = nextStarted(detail);
        // The game's GameInfo must carry the same cache path that the extractor entry above was
        // registered for.
        assertEquals(mp3, ((GameInfo) next.getSerializableExtra("game_info")).getMp3Path());
        assertTrue(FileUtils.IsFileExist(JuceJNIHelper.getSilencerSoundPcmFilePath()));   // the backing as PCM

        PlayResultDialog result = playToTheEnd(open(next), "http://media.app.example/gtp/twinkle.gtp");
        List<JsonObject> works = server.worksOf(1003, "t-score");
        // The newest work sent for this user and topic is the one checked.
        JsonObject sent = works.get(works.size() - 1);
        // The score sent must match, as text, the score the dialog shows.
        assertEquals(((TextView) result.findViewById(R.id.tvScore)).getText().toString(), sent.get("score").getAsString());
        assertFalse(sent.get("grade").getAsString().isEmpty());
        assertEquals("works", sent.get("type").getAsString());
        // Practice time for the classroom is awaited rather than asserted, because it only has to
        // arrive eventually.
        waitFor(() -> server.practiceTime(1003, "room-guitar") > 0);
    }

    @Test
    public void aChallengeWithoutBackingPlaysOnMidi() throws Exception {
        Intent next = openTopic(logIn("13900000003", "play1234"), "Chord challenge");
        MusicDetailActivity detail = open(next);
        detail.findViewById(R.id.btnGotoPlay).performClick();
        GameActivity game = open(nextStarted(detail));   // no download first
        // The game fetches the score file itself, so the test waits for it on disk.
        waitFor(() -> FileUtils.IsFileExist(scoreFile("http://media.app.example/gtp/chords.gtp")));
        waitFor(() -> !JuceJNIHelper.isSilence());   // MIDI mode: no backing to silence
    }

    @Test
    public void aGameOpenedAgainBeforeTheLastOneIsGonePlays() throws Exception {
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Chord challenge"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        Intent play = nextStarted(detail);
        // The first game is built through a controller so that it can be torn down by hand after
        // the second one is open.
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class, play).setup();
        first.get().finish();
        GameActivity second = open(play);   // back and in again: Android destroys the first one after the second opens
        // The finished first activity goes through pause, stop and destroy in that order, and its
        // teardown must not keep the second game from playing through.
        first.pause().stop().destroy();
        playToTheEnd(second, "http://media.app.example/gtp/chords.gtp");
    }

    @Test
    public void theScenesControlsPauseRestartSpeedMetronomePracticeAndTheTuner() throws Exception {
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Chord challenge"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        GameActivity game = open(nextStarted(detail));
        waitFor(() -> FileUtils.IsFileExist(scoreFile("http://media.app.example/gtp/chords.gtp")));
        View scene = game.getWindow().getDecorView();
        game.getGLSurfaceView().performClick();
        // More than a second of play must pass, so that the pause is shown to stop a running song.
        waitFor(() -> NativeInterfaceHelper.getPlayingTime() > 1000);
        withText(scene, "Pause").performClick();
        waitFor(() -> !NativeInterfaceHelper.isPlaying());
        // The time at the pause is kept so that resuming at the slower speed can be shown to move
        // at least another second past it.
        long paused = NativeInterfaceHelper.getPlayingTime();
        withText(scene, "Speed").performClick();   // 0.75
        game.getGLSurfaceView().performClick();
        waitFor(() -> NativeInterfaceHelper.getPlayingTime() > paused + 1000);
        withText(scene, "Restart").performClick();
        // Restart must both rewind to zero and leave the song stopped.
        waitFor(() -> NativeInterfaceHelper.getPlayingTime() == 0 && !NativeInterfaceHelper.isPlaying());
        withText(scene, "Metronome").performClick();
        waitFor(game::isOpenMetronome);

        withText(scene, "Mode").performClick();   // practice: played through, nothing scored
        game.getGLSurfaceView().performClick();
        waitFor(() -> server.practiceTime(1003, "room-guitar") > 0);
        // In practice mode, play time is still posted, but no work is recorded for the challenge.
        assertTrue(server.worksOf(1003, "t-challenge").isEmpty());

        withText(scene, "Tuner").performClick();
        Intent tuner = nextStarted(game);
        assertEquals(TunerActivity.class.getName(), tuner.getComponent().getClassName());
        // The tuner must receive guitar_type 1 rather than the fallback 0 that the check would
        // read when the extra is missing.
        assertEquals(1, tuner.getIntExtra("guitar_type", 0));
    }

    @Test
    public void aGameThingRunsTheBalloonGameAndLogsIt() throws Exception {
        GameActivity game = open(openTopic(logIn("13900000003", "play1234"), "Chord balloons"));
        // Ten rounds of 100 ms simulated time plus 50 ms of real sleep give the scene about a
        // second to come up before any tap.
        for (int k = 0; k < 10; k++) {   // the scene starts on the engine's thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        for (int k = 0; k < 3; k++) game.getGLSurfaceView().performClick();   // a balloon a tap
        waitFor(() -> !server.received("game_log").isEmpty());
        // The first game_log carries its counts as strings: three in all, three correct, a
        // success, and the id of the topic's thing.
        JsonObject log = server.received("game_log").get(0).getAsJsonObject("log");
        assertEquals("3", log.get("correct_count").getAsString());
        assertEquals("3", log.get("all_count").getAsString());
        assertEquals("1", log.get("isSucceed").getAsString());
        assertEquals("t-game", log.get("thing_id").getAsString());
    }
}
