/*
 * Drives the six-row class menu for a teacher and for a student: starting and ending a class,
 * removing an online member, opening the current class's results, and opening the after-class
 * history grouped by day. classMenu waits for all six rows, and the tests reach rows by fixed
 * index: 0 members, 1 current results, 2 history, 5 start or end class. Each test seeds the server
 * with online members or exams before logging in. The remembered user is forgotten before every
 * test.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.activity.ClassHistoryActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassMemberActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.ExaminationResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The class menu of the main screen's class tab (ClassFragment). */
public class ClassMenuTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        // Clears the remembered user so each test's log-in starts from the same state.
        forgetLastUser();
    }

    /** Opens the class tab and returns its menu once its rows are shown. */
    private static RecyclerView classMenu(ClassroomActivity main) throws InterruptedException {
        View tab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        tab.findViewById(R.id.rbClass).performClick();
        RecyclerView menu = tab.findViewById(R.id.rvClass);
        // getChildAt returns null for rows not yet bound, so the helper waits until all six exist.
        waitFor(() -> menu.getChildCount() == 6);
        return menu;
    }

    /**
     * The row index is a child index, valid only once every row is laid out, as classMenu ensures.
     */
    private static String title(RecyclerView menu, int row) {
        return ((TextView) menu.getChildAt(row).findViewById(R.id.actionTitle)).getText().toString();
    }

    @Test
    public void teacherStartsClassKicksAnOnlineMemberAndFinishes() throws Exception {
        // Tom (1002) is online before the teacher logs in. Amy stays offline until later.
        server.setOnline("room-guitar", 1002);
        ClassroomActivity main = logIn("13900000001", "teach123");
        RecyclerView menu = classMenu(main);
        assertEquals("Start Class", title(menu, 5));
        menu.getChildAt(5).performClick();
        // Starting is asynchronous. The label flips to End Class only after the started flag is
        // set.
        waitFor(UserHelper::isMyStartedClassRoom);
        assertEquals("End Class", title(menu, 5));

        menu.getChildAt(0).performClick();
        Intent intent = nextStarted(main);
        assertEquals("room-guitar", intent.getStringExtra("classRoomId"));
        ClassMemberActivity members = open(intent);
        TextView code = members.findViewById(R.id.tv_code);
        RecyclerView students = members.findViewById(R.id.recycle);
        // The login code and all three member rows load separately, so both are awaited.
        waitFor(() -> code.getVisibility() == View.VISIBLE && students.getChildCount() == 3);
        assertEquals("登录码: 2468", code.getText().toString());
        View tom = students.getChildAt(0);
        assertEquals("Tom", ((TextView) tom.findViewById(R.id.tv_name)).getText().toString());
        // Only an online member can be kicked out: Amy is offline, Tom online.
        Dialog before = ShadowDialog.getLatestDialog();
        students.getChildAt(1).findViewById(R.id.imv_bg).performLongClick();
        // A long press on an offline member shows no dialog, so the latest dialog is unchanged.
        assertSame(before, ShadowDialog.getLatestDialog());
        server.setOnline("room-guitar", 1003);   // Amy joins: the server tells the teacher, whose open list shows it
        // Amy's row drops its offline marker once the server's notice reaches the open list.
        waitFor(() -> students.getChildAt(1).findViewById(R.id.tv_no_online).getVisibility() == View.GONE);
        tom.findViewById(R.id.imv_bg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_ok).performClick();
        // Confirming the dialog sends a KICK command with Tom's uid to the room.
        waitFor(() -> server.lastCommand("room-guitar") != null);   // the students' first command
        assertEquals("KICK", server.lastCommand("room-guitar").get("action").getAsString());
        assertEquals("1002", server.lastCommand("room-guitar").get("uid").getAsString());

        menu.getChildAt(5).performClick();
        // Ending the class is awaited on the server, then on the cleared token, before the flag is
        // checked.
        waitFor(() -> !server.inClass("room-guitar"));
        waitFor(() -> UserHelper.getEasyToken().isEmpty());
        assertFalse(UserHelper.isMyStartedClassRoom());
    }

    @Test
    public void studentOpensThisClassResults() throws Exception {
        // addExam returns the new exam's id, later matched against the intent extra.
        String exam = server.addExam("room-guitar", "t-score");
        ClassroomActivity main = logIn("13900000003", "play1234");
        RecyclerView menu = classMenu(main);
        // A student has no start/stop row: the row after the menu is the after-class one, hidden.
        assertEquals(View.GONE, menu.getChildAt(5).getVisibility());
        menu.getChildAt(1).performClick();
        Intent intent = nextStarted(main);
        // "current" is true for this class's results. The history intent below has it false, and
        // its default there is true, so an absent extra fails.
        assertTrue(intent.getBooleanExtra("current", false));
        ClassHistoryActivity results = open(intent);
        RecyclerView list = results.findViewById(R.id.rvRankCourse);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.lyItem0).findViewById(R.id.classTopicLayout).performClick();
        intent = nextStarted(results);
        assertEquals(ExaminationResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(exam, intent.getStringExtra("examine_id"));
    }

    @Test
    public void teacherOpensAfterClassGroupsByDay() throws Exception {
        // The extra argument puts this exam on the previous day, as the second title row shows.
        String older = server.addExam("room-guitar", "t-score", 1);
        server.addExam("room-guitar", "t-challenge");
        server.addExam("room-guitar", "t-score");
        ClassroomActivity main = logIn("13900000001", "teach123");
        RecyclerView menu = classMenu(main);
        menu.getChildAt(2).performClick();
        Intent intent = nextStarted(main);
        assertFalse(intent.getBooleanExtra("current", true));
        ClassHistoryActivity history = open(intent);
        RecyclerView list = history.findViewById(R.id.rvRankCourse);
        // A title row and a row of exams per day, today first.
        waitFor(() -> list.getChildCount() == 4);
        long now = System.currentTimeMillis();
        // "%tF" formats the millisecond time as an ISO date. 86400000 ms is one day earlier.
        assertTrue(text(list.getChildAt(0), R.id.tvTitle).startsWith(String.format("%tF", now)));
        assertEquals("Twinkle, twinkle", text(list.getChildAt(1).findViewById(R.id.lyItem0), R.id.classTopicTitle));
        assertEquals("Chord challenge", text(list.getChildAt(1).findViewById(R.id.lyItem1), R.id.classTopicTitle));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.lyItem2).findViewById(R.id.classTopicLayout).getVisibility());
        assertTrue(text(list.getChildAt(2), R.id.tvTitle).startsWith(String.format("%tF", now - 86400000L)));
        assertEquals("Twinkle, twinkle", text(list.getChildAt(3).findViewById(R.id.lyItem0), R.id.classTopicTitle));
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.lyItem1).findViewById(R.id.classTopicLayout).getVisibility());
        list.getChildAt(3).findViewById(R.id.lyItem0).findViewById(R.id.classTopicLayout).performClick();
        intent = nextStarted(history);
        assertEquals(ExaminationResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(older, intent.getStringExtra("examine_id"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
