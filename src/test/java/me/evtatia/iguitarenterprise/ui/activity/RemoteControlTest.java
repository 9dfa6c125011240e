/*
 * Tests the classroom remote control from both ends against the stub server. A teacher who starts
 * a class gets the expand menu, and each of its buttons leaves LOCK, UNLOCK, SYNC or UNSYNC as the
 * room's last command. A student logged in on the tablet with a class code follows pushed
 * commands: locking, opening screens, or going back to log-in. Helpers open lesson one, log Tom
 * in, push a command and return what it started, and read the lock overlay flag through
 * reflection.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.util.UIHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's remote control (ExpandMenuView) and the student's side (the chat service's command, then last_command). */
public class RemoteControlTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    /** Level 1 / Lesson 1 opened from the course grid of the main screen. */
    private static ClassTopicActivity lesson1(ClassroomActivity main) throws Exception {
        // The grid shows one row until clicked, then three, with lesson one at index 1; the intent
        // started next is the topic screen.
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        return open(nextStarted(main));
    }

    private String lastAction() {
        // Null until any command has been sent, so the waits below keep polling until a command
        // appears.
        JsonObject c = server.lastCommand("room-guitar");
        return c == null ? null : c.get("action").getAsString();
    }

    @Test
    public void teacherLocksUnlocksSyncsAndUnsyncsTheClass() throws Exception {
        ClassroomActivity main = logIn("13900000001", "teach123");
        // The class tab's views are reached through its fragment, found by tag, rather than
        // through the activity.
        View classTab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        classTab.findViewById(R.id.rbClass).performClick();
        RecyclerView menu = classTab.findViewById(R.id.rvClass);
        // Once loaded, the class menu has six entries, and the last one starts the class.
        waitFor(() -> menu.getChildCount() == 6);
        menu.getChildAt(5).performClick();   // start the class
        // After UserHelper records the class as started by this user, vExpand becomes visible.
        waitFor(UserHelper::isMyStartedClassRoom);
        assertEquals(View.VISIBLE, classTab.findViewById(R.id.vExpand).getVisibility());
        // Switches back to the course tab, whose grid lesson1 reads.
        classTab.findViewById(R.id.rbCourse).performClick();

        ClassTopicActivity topic = lesson1(main);
        // With the class started, the remote control also shows on the topic screen.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.vExpand).getVisibility());
        topic.findViewById(R.id.btnLockScreen).performClick();
        waitFor(() -> "LOCK".equals(lastAction()));
        topic.findViewById(R.id.btnUnlockScreen).performClick();
        waitFor(() -> "UNLOCK".equals(lastAction()));
        topic.findViewById(R.id.btnSyncScreen).performClick();
        waitFor(() -> "SYNC".equals(lastAction()));
        // A SYNC sent from the topic screen carries the id of the open courseware.
        assertEquals("cw-guitar-1", server.lastCommand("room-guitar").get("courseware_id").getAsString());
        topic.findViewById(R.id.btnAsyncScreen).performClick();
        waitFor(() -> "UNSYNC".equals(lastAction()));
    }

    @Test
    public void aStudentHasNoRemoteControl() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        View classTab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        // A student gets INVISIBLE, not GONE, both on the main screen and on the lesson.
        assertEquals(View.INVISIBLE, classTab.findViewById(R.id.vExpand).getVisibility());
        assertEquals(View.INVISIBLE, lesson1(main).findViewById(R.id.vExpand).getVisibility());
    }

    /** Tom logged in on the class tablet with the class code of Guitar Beginners, as the main screen opens then. */
    private static ActivityController<ClassroomActivity> tomInClass() throws Exception {
        // Enters class code 2468, picks Tom's avatar, and builds the main screen from the intent
        // the avatar screen starts.
        AvatarLoginActivity avatars = open(nextStarted(CodeLoginTest.enterCode(CodeLoginTest.codeScreen(), "2468")));
        CodeLoginTest.pickAvatar(avatars, "Tom");
        ActivityController<ClassroomActivity> main = Robolectric.buildActivity(ClassroomActivity.class, nextStarted(avatars)).setup();
        // Ready once ClassroomHelper holds room-guitar and its classroom data, the room every
        // later command is addressed to.
        waitFor(() -> "room-guitar".equals(ClassroomHelper.getClassroomId()) && ClassroomHelper.getClassroom() != null);
        return main;
    }

    /** What the teacher's command, pushed to the open main screen, starts. */
    private Intent follow(ActivityController<ClassroomActivity> main, String action, Object... fields) throws Exception {
        // The command travels through the server, and the intent the main screen starts next is
        // returned.
        server.teacherCommand("room-guitar", action, fields);
        return nextStarted(main.get());
    }

    /** The log-in screen opened for a student sent out of the class (requests sent after it may open another). */
    private static Intent kickedOut(ClassroomActivity main) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started intent and keeps the last one with KickOut true, skipping other
            // screens opened along the way; the wait repeats until one is found.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (i.getBooleanExtra("KickOut", false)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the lock overlay is on the screen. */
    private static boolean locked() {
        try {
            // isFloatCoverAdded is read as a static field of BaseActivity; any reflection failure
            // becomes an IllegalStateException, so the test fails instead of guessing.
            Field added = BaseActivity.class.getDeclaredField("isFloatCoverAdded");
            added.setAccessible(true);
            return (boolean) added.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main screen read and handle the last command (about a second). */
    private static void settle() throws InterruptedException {
        // Twenty rounds give 1 s of main-looper time in 50 ms steps, plus 400 ms of real sleep for
        // work on other threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void studentFollowsLockSyncAndExam() throws Exception {
        ActivityController<ClassroomActivity> main = tomInClass();
        waitFor(() -> locked());   // the tablet's log-in locks until the teacher says otherwise
        server.teacherCommand("room-guitar", "UNLOCK");
        waitFor(() -> !locked());
        server.teacherCommand("room-guitar", "LOCK");
        waitFor(() -> locked());

        // Each follow pushes a command and checks the intent it started; thing_id together with
        // courseware_id opens the piece's detail screen, carrying its GameInfo.
        Intent next = follow(main, "SYNC", "thing_id", "t-score", "courseware_id", "cw-guitar-1");
        assertEquals(MusicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t-score", ((GameInfo) next.getSerializableExtra("game_info")).getThing().getId());
        assertFalse(locked());   // a sync unlocks
        // With is_entry true, the same thing opens the game screen instead.
        next = follow(main, "SYNC", "thing_id", "t-score", "is_entry", true);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        next = follow(main, "SYNC", "thing_id", "000000000000000000000000", "courseware_id", "cw-guitar-1");
        assertEquals("cw-guitar-1", ((Courseware) next.getSerializableExtra("courseware")).getId());
        // EXAM puts examine_id into the GameInfo and passes start_time as the examineTime extra,
        // here 123.
        next = follow(main, "EXAM", "thing_id", "t-score", "examine_id", "e1", "start_time", 123L);
        assertEquals("e1", ((GameInfo) next.getSerializableExtra("game_info")).getExamine_id());
        assertEquals(123L, next.getLongExtra("examineTime", 0));
    }

    @Test
    public void commandsReachTheStudentUnderAnOpenTopic() throws Exception {
        ActivityController<ClassroomActivity> main = tomInClass();
        server.teacherCommand("room-guitar", "UNLOCK");
        waitFor(() -> !locked());
        ClassTopicActivity topic = lesson1(main.get());
        // The main screen is paused while the topic screen is on top, yet lock and unlock still
        // take effect and the topic screen starts the synced courseware.
        main.pause();
        server.teacherCommand("room-guitar", "LOCK");
        waitFor(() -> locked());
        server.teacherCommand("room-guitar", "UNLOCK");
        waitFor(() -> !locked());
        server.teacherCommand("room-guitar", "SYNC", "courseware_id", "cw-guitar-1");
        assertEquals("cw-guitar-1", ((Courseware) nextStarted(topic).getSerializableExtra("courseware")).getId());
        // Kicking uid 1002, Tom, leaves a log-in intent with KickOut on the main screen's started
        // list.
        server.kickOut("room-guitar", 1002);
        assertTrue(kickedOut(main.get()).getBooleanExtra("KickOut", false));
    }

    @Test
    public void inLockModeFourTheLockIsAScreen() throws Exception {
        ActivityController<ClassroomActivity> main = tomInClass();
        // Sets UIHelper's static g to 4 through reflection; the finally puts -1 back, so later
        // tests see that value again.
        Field g = UIHelper.class.getDeclaredField("g");
        g.setAccessible(true);
        g.set(null, 4);
        try {
            // With g at 4, a LOCK starts LockScreenActivity rather than showing the overlay.
            assertEquals(LockScreenActivity.class.getName(), follow(main, "LOCK").getComponent().getClassName());
        } finally {
            g.set(null, -1);
        }
    }

    @Test
    public void commandsOfAnotherClassCodeOrClassroomAreIgnored() throws Exception {
        ActivityController<ClassroomActivity> main = tomInClass();
        // Three commands that must be ignored: a login_token other than the 2468 used to log in, a
        // classroom_id of another room, and a KICK of uid 1003 rather than Tom. settle after each
        // one gives the main screen time to act on it.
        server.teacherCommand("room-guitar", "SYNC", "thing_id", "t-score", "login_token", "1357");
        settle();
        server.teacherCommand("room-guitar", "FINISH", "classroom_id", "room-ukulele");
        settle();
        server.teacherCommand("room-guitar", "KICK", "uid", "1003");
        settle();
        // The user is still logged in and nothing was started, so none of the three was acted on.
        assertTrue(UserHelper.isLogin());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // A KICK of Tom's own uid sends him to log-in with the room id and clears his login.
        server.teacherCommand("room-guitar", "KICK", "uid", "1002");
        Intent login = kickedOut(main.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("room-guitar", login.getStringExtra("classroomId"));
        assertFalse(UserHelper.isLogin());
    }

    @Test
    public void finishingTheClassLogsTheStudentOut() throws Exception {
        ActivityController<ClassroomActivity> main = tomInClass();
        // FINISH starts log-in with Tom's uid, finishes the main screen, and leads the server to
        // see him go offline.
        server.teacherCommand("room-guitar", "FINISH");
        assertEquals("1002", kickedOut(main.get()).getStringExtra("uid"));
        assertTrue(main.get().isFinishing());
        waitFor(() -> !server.isOnline("room-guitar", 1002));
    }
}
