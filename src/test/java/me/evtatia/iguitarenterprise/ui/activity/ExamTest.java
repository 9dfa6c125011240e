/*
 * Exams on the chord challenge. On the teacher's side, teachersChallenge logs in as Ms. Lin,
 * starts her class from the class menu and opens the challenge's game; the tests start an exam,
 * play it through and check that the server received the score under that exam id, then open the
 * ranking, watch a new score arrive, restart the exam and end it through ExaminationDialog.
 * Stopping the exam before playing makes the play an ordinary work. On the student's side, Tom
 * logs in with the class code, and a teacher EXAM command opens the game by itself with a
 * countdown, after which it plays and uploads the work tagged with the exam.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.dialog.ExaminationDialog;
import me.evtatia.widget.ActionBarLayout;

import static me.evtatia.iguitarenterprise.ui.activity.GameTest.playToTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppTest {

    /**
     * The GTP file of the challenge, which playToTheEnd plays through.
     */
    private static final String CHORDS = "http://media.app.example/gtp/chords.gtp";

    /** Ms. Lin starts her class and opens the chord challenge's game. */
    private static GameActivity teachersChallenge() throws Exception {
        ClassroomActivity main = logIn("13900000001", "teach123");
        View classTab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        classTab.findViewById(R.id.rbClass).performClick();
        RecyclerView menu = classTab.findViewById(R.id.rvClass);
        // The menu has six rows, and index 5 is the row that starts the class.
        waitFor(() -> menu.getChildCount() == 6);
        menu.getChildAt(5).performClick();   // start class
        waitFor(UserHelper::isMyStartedClassRoom);
        classTab.findViewById(R.id.rbCourse).performClick();
        MusicDetailActivity detail = open(openTopic(main, "Chord challenge"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        return open(nextStarted(detail));
    }

    @Test
    public void theTeacherRunsAnExamSeesTheRankingRestartsAndEndsIt() throws Exception {
        GameActivity game = teachersChallenge();
        TextView start = game.findViewById(R.id.tv_start);
        start.performClick();
        waitFor(() -> UserHelper.isThisThingInExamine("t-challenge"));
        // The exam id the app keeps for this thing, checked against the server's open exams.
        String exam = UserHelper.getThingExamine("t-challenge");
        assertTrue(server.examOpen(exam));
        playToTheEnd(game, CHORDS);
        List<JsonObject> works = server.worksOf(1001, "t-challenge");
        // The last work stored is the play just finished, and it carries the exam's id.
        assertEquals(exam, works.get(works.size() - 1).get("examine_id").getAsString());   // the score went to examine_detail

        start.performClick();   // the result
        Intent next = nextStarted(game);
        assertEquals(ExaminationResultActivity.class.getName(), next.getComponent().getClassName());
        ExaminationResultActivity ranking = open(next);
        // The ranking first lists only the teacher's own play.
        waitFor(() -> withText(ranking.getWindow().getDecorView(), "Ms. Lin") != null);
        server.addExamScore(exam, 1002, 95);   // Tom's score comes in: the server tells the teacher through the chat service
        waitFor(() -> withText(ranking.getWindow().getDecorView(), "Tom") != null);

        assertNotNull(withText(ranking.getWindow().getDecorView(), "Passed(1)"));   // Tom's 95
        assertNotNull(withText(ranking.getWindow().getDecorView(), "Not passed(1)"));   // the teacher's play, half the beats at most

        ((ActionBarLayout) ranking.findViewById(R.id.actionBar)).getLyExtra().performClick();
        ExaminationDialog dialog = (ExaminationDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRestart).performClick();
        // Restarting gives the thing a new exam id, so the wait ends when the id changes.
        waitFor(() -> !exam.equals(UserHelper.getThingExamine("t-challenge")));
        String again = UserHelper.getThingExamine("t-challenge");
        assertTrue(server.examOpen(again));

        dialog.findViewById(R.id.btnEnd).performClick();   // ends the restarted exam
        waitFor(() -> !server.examOpen(again));
        // Ending the exam sets RESULT_OK on the ranking, which is handed to the game by hand; the
        // game then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(ranking).getResultCode());
        shadowOf(game).receiveResult(next, Activity.RESULT_OK, null);
        waitFor(game::isFinishing);
    }

    @Test
    public void aPlayAfterTheTeacherStopsTheExamIsAnOrdinaryWork() throws Exception {
        GameActivity game = teachersChallenge();
        game.findViewById(R.id.tv_start).performClick();
        waitFor(() -> UserHelper.isThisThingInExamine("t-challenge"));
        game.findViewById(R.id.tv_stop).performClick();
        waitFor(() -> !UserHelper.isThisThingInExamine("t-challenge"));
        playToTheEnd(game, CHORDS);
        List<JsonObject> works = server.worksOf(1001, "t-challenge");
        assertEquals("works", works.get(works.size() - 1).get("type").getAsString());
    }

    @Test
    public void aStudentCountsDownAndPlaysTheExamByItself() throws Exception {
        AvatarLoginActivity avatars = open(nextStarted(CodeLoginTest.enterCode(CodeLoginTest.codeScreen(), "2468")));
        CodeLoginTest.pickAvatar(avatars, "Tom");
        // setup runs the main screen's full lifecycle with the intent the avatar screen started.
        ActivityController<ClassroomActivity> main = Robolectric.buildActivity(ClassroomActivity.class, nextStarted(avatars)).setup();
        // Waits until the room and its classroom are loaded, so the command below reaches a screen
        // in room-guitar.
        waitFor(() -> "room-guitar".equals(ClassroomHelper.getClassroomId()) && ClassroomHelper.getClassroom() != null);
        String exam = server.addExam("room-guitar", "t-challenge");
        // start_time is 3000 ms ahead, which is the countdown shown before the exam begins.
        server.teacherCommand("room-guitar", "EXAM", "thing_id", "t-challenge", "examine_id", exam,
                "courseware_id", "cw-guitar-1", "start_time", System.currentTimeMillis() + 3000);
        GameActivity game = open(nextStarted(main.get()));

        View countDown = game.findViewById(R.id.fl_countdown);
        assertEquals(View.VISIBLE, countDown.getVisibility());   // counting down to the exam's start
        // The countdown hides itself as INVISIBLE when the start time is reached.
        waitFor(() -> countDown.getVisibility() == View.INVISIBLE);
        waitFor(() -> !server.worksOf(1002, "t-challenge").isEmpty());   // played by itself to the end
        JsonObject work = server.worksOf(1002, "t-challenge").get(0);
        // A play made during the exam is stored with type examine rather than works.
        assertEquals("examine", work.get("type").getAsString());
        assertEquals(exam, work.get("examine_id").getAsString());
        // The recording is uploaded under works/ plus the work's id plus .mp3.
        waitFor(() -> server.uploaded("works/" + work.get("id").getAsString() + ".mp3"));   // the recording sent at once
    }

    @Test
    public void aStudentWhoJoinsDuringTheExamGetsTheGame() throws Exception {
        // The exam command is in place before Tom logs in, so the game must come from the command
        // read when the main screen opens.
        String exam = server.addExam("room-guitar", "t-challenge");
        server.teacherCommand("room-guitar", "EXAM", "thing_id", "t-challenge", "examine_id", exam,
                "courseware_id", "cw-guitar-1", "start_time", System.currentTimeMillis() + 3000);
        server.setOnline("room-guitar", 1003);   // Amy joins first
        AvatarLoginActivity avatars = open(nextStarted(CodeLoginTest.enterCode(CodeLoginTest.codeScreen(), "2468")));
        CodeLoginTest.pickAvatar(avatars, "Tom");
        ClassroomActivity main = Robolectric.buildActivity(ClassroomActivity.class, nextStarted(avatars)).setup().get();
        GameActivity game = open(nextStarted(main));   // from the last command read on opening
        // A late joiner still sees the countdown, as the start time lies 3 s ahead of the command.
        assertEquals(View.VISIBLE, game.findViewById(R.id.fl_countdown).getVisibility());
    }
}
