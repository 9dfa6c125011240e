/*
 * Logs in as Amy and opens Level 1 / Lesson 1 by tapping grid cells by position, then taps each
 * topic by its title and checks which activity the started intent names and what extras it
 * carries. click clears the queue of started activities after reading one, so each tap is checked
 * against its own intent. The second test checks that asking the teacher needs the paid
 * after-class service: unpaid opens BuyAfterClassDialog, whose confirm button leads to the
 * purchase screen; after the server marks Amy paid and she logs in again, the button starts
 * ChatActivity with the teacher's id.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.ui.dialog.BuyAfterClassDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A courseware's topics (ClassTopicActivity), reached from the main screen's course grid, and asking the teacher. */
public class ClassTopicTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    /** Logs in as Amy and opens Level 1 / Lesson 1 once the after-class state is known. */
    private ClassTopicActivity lesson1() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        // Waits for the single level cell and for the after-class state reporting a charge, so the
        // ask button's behaviour is settled before the lesson opens.
        waitFor(() -> grid.getChildCount() == 1 && UserHelper.getAfterClass().isAfter_class_charge());
        grid.getChildAt(0).performClick();
        // Tapping the level expands the grid to three cells, and index 1 of them is the lesson
        // opened.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        return open(nextStarted(main));
    }

    private static Intent click(ClassTopicActivity topic, String title) throws Exception {
        View[] item = new View[1];
        // withText returns null until the title has been drawn, and the assignment keeps the found
        // view for the click.
        waitFor(() -> (item[0] = withText(topic.getWindow().getDecorView(), title)) != null);
        ((View) item[0].getParent()).performClick();
        Intent next = nextStarted(topic);
        // Clearing the queue makes the next tap's intent the next one read.
        shadowOf(topic).clearNextStartedActivities();
        return next;
    }

    private static String screen(Intent intent) {
        // Keeps the text after the last dot, so a short class name such as
        // .ui.activity.WebActivity becomes WebActivity.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void eachKindOfTopicOpensItsScreen() throws Exception {
        ClassTopicActivity topic = lesson1();
        Intent i = click(topic, "Parts of the guitar");
        assertEquals("WebActivity", screen(i));
        assertEquals("http://web.app.example/lessons/parts.html", i.getStringExtra("url"));

        i = click(topic, "Twinkle, twinkle");
        assertEquals("MusicDetailActivity", screen(i));
        // The music topic's GameInfo carries the topic's thing together with the courseware,
        // classroom and material ids.
        GameInfo game = (GameInfo) i.getSerializableExtra("game_info");
        assertEquals("t-score", game.getThing().getId());
        assertEquals("cw-guitar-1", game.getCourseware_id());
        assertEquals("room-guitar", game.getClassroom_id());
        assertEquals("mat-guitar-1", game.getMaterial_id());
        assertEquals("t-challenge", ((GameInfo) click(topic, "Chord challenge").getSerializableExtra("game_info")).getThing().getId());

        i = click(topic, "Holding the pick");
        assertEquals("FullScreenVideoActivity", screen(i));
        assertEquals("http://media.app.example/video/pick.mp4", i.getStringExtra("url"));
        assertEquals("Holding the pick", i.getStringExtra("file_name"));

        i = click(topic, "C major scale");
        assertEquals("AudioPlayerActivity", screen(i));
        assertEquals("http://media.app.example/audio/c-scale.mp3", i.getStringExtra("audio_url"));

        i = click(topic, "Chord balloons");
        assertEquals("GameActivity", screen(i));
        assertEquals("t-game", ((GameInfo) i.getSerializableExtra("game_info")).getThing().getId());

        i = click(topic, "Reading tabs");   // after its three audio files are downloaded
        assertEquals("TextImageActivity", screen(i));
        assertEquals("t-imgtext", ((Thing) i.getSerializableExtra("thing")).getId());
    }

    @Test
    public void askingTheTeacherNeedsThePaidAfterClassService() throws Exception {
        ClassTopicActivity topic = lesson1();
        View ask = topic.findViewById(R.id.btnTeacher);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuyAfterClassDialog && buy.isShowing());
        buy.findViewById(R.id.btnSure).performClick();
        assertEquals("BuyAfterClassActivity", screen(nextStarted(topic)));

        // Marking Amy paid only counts after a fresh login, so the remembered user is dropped and
        // the lesson is opened again.
        server.setPaid(1003, true);
        forgetLastUser();
        topic = lesson1();
        // Waits until the reloaded after-class state shows payment before tapping.
        waitFor(() -> UserHelper.getAfterClass().isHas_paid());
        topic.findViewById(R.id.btnTeacher).performClick();
        Intent chat = nextStarted(topic);
        assertEquals("ChatActivity", screen(chat));
        // The chat is opened with userId 1001, the class teacher.
        assertEquals("1001", chat.getStringExtra("userId"));
    }
}
