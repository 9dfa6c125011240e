/*
 * Checks the rules behind game scoring. ScoreResult turns counts of perfect, early and late notes
 * out of 20 into a level, using the table that GameActivity holds. A finished play's score must
 * also be retried on server failures. The retry test plays once with two failures set, which still
 * records one work, then plays again with three failures, which records nothing and shows no
 * result.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.dialog.PlayResultDialog;

import static me.evtatia.iguitarenterprise.ui.activity.GameTest.playToTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the game's scoring rests on. */
public class GameRulesTest extends AppTest {

    /**
     * Builds a result for 20 notes and grades it against GameActivity's level table. The table is
     * read through reflection, and the get takes null because the field is static.
     */
    private static ScoreResult measure(int perfect, int early, int later) throws Exception {
        Field table = GameActivity.class.getDeclaredField("level");
        table.setAccessible(true);
        ScoreResult r = new ScoreResult();
        r.total = 20;
        r.perfect = perfect;
        r.early = early;
        r.later = later;
        r.measure((String[][]) table.get(null));
        return r;
    }

    @Test
    public void aScoreTakesTheLevelOfItsRowAndAGoodShareOfPerfectsThePlus() throws Exception {
        assertEquals("A", measure(10, 5, 4).level);    // 95% right, about half of it perfect
        assertEquals("A+", measure(19, 1, 0).level);   // all right: the top row holds 100%
        // Eight perfect and nine early notes make 17 of 20, or 85% right.
        assertEquals("B", measure(8, 9, 0).level);
        assertEquals("C+", measure(14, 0, 0).level);   // 70%, all perfect
        // Thirteen of 20 is 65% and ten of 20 is 50%, with every right note perfect in both cases.
        assertEquals("D", measure(13, 0, 0).level);
        assertEquals("E", measure(10, 0, 0).level);
        assertEquals("F", measure(0, 0, 0).level);
    }

    @Test
    public void theScoreIsSentUpToThreeTimes() throws Exception {
        // Two failures before a success: within three tries the score still arrives, exactly once.
        server.worksFailures = 2;
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Chord challenge"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        GameActivity game = open(nextStarted(detail));
        PlayResultDialog result = playToTheEnd(game, "http://media.app.example/gtp/chords.gtp");
        assertEquals(1, server.worksOf(1003, "t-challenge").size());   // the third try got through

        // With three failures every try fails. Restarting and tapping the surface plays the song
        // again, and waiting for the counter to reach zero makes sure all tries were spent before
        // the checks run.
        server.worksFailures = 3;
        result.findViewById(R.id.btnRestart).performClick();
        game.getGLSurfaceView().performClick();
        waitFor(() -> server.worksFailures == 0);
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no result after three failures
        assertEquals(1, server.worksOf(1003, "t-challenge").size());
    }
}
