/*
 * Checks the main classroom screen after login, with each test starting from no remembered user.
 * Tabs are clicked through bottom-bar buttons found from their labels' parent, and each tab's
 * fragment is judged shown by its tag. Other tests cover the update dialog opening the APK in the
 * web screen, the server picker reached by taps on the Mine tab, the classroom selector reloading
 * the courses, and the instrument switch for members without an organisation. The chat test covers
 * the unread badge after a message sent by another user, and both buttons of the conflict dialog.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.ui.dialog.ClassSelectorDialog;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.iguitarenterprise.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (ClassroomActivity): tabs, update notice, server picker, current classroom, chat. */
public class MainScreenTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
    }

    /** The bottom-bar tab of the main screen (the class tab has buttons of the same ids). */
    private static View tab(ClassroomActivity main, int labelId, int id) {
        // Going through the label's parent limits the lookup to the bottom bar, so the class tab's
        // buttons with the same ids are never returned.
        return ((View) main.findViewById(labelId).getParent()).findViewById(id);
    }

    private static boolean shown(ClassroomActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Shown means added and not hidden; if no fragment has the tag, this throws a
        // NullPointerException.
        return f.isAdded() && !f.isHidden();
    }

    @Test
    public void tabsSwitchBetweenCourseSquareAndMine() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        assertTrue(shown(main, "fragment_tag_class_main"));
        tab(main, R.id.tv_Square, R.id.rbSquare).performClick();
        waitFor(() -> shown(main, "fragment_tag_square"));
        assertFalse(shown(main, "fragment_tag_class_main"));
        tab(main, R.id.tv_Mine, R.id.rbMine).performClick();
        waitFor(() -> shown(main, "fragment_tag_mine"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_Mine).getVisibility());
        // The Square label must be INVISIBLE, not GONE, while Mine is selected.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_Square).getVisibility());
        tab(main, R.id.tv_Course, R.id.rbCourse).performClick();
        waitFor(() -> shown(main, "fragment_tag_class_main") && !shown(main, "fragment_tag_mine"));
    }

    @Test
    public void updateNoticeOpensTheApkPage() throws Exception {
        server.offerUpdate("2.0", "New lessons", "http://web.app.example/app-2.0.apk");
        ClassroomActivity main = logIn("13900000003", "play1234");
        // updateDialog is set only after the update check answers, so it is awaited.
        waitFor(() -> main.updateDialog != null);
        AlertDialog update = (AlertDialog) main.updateDialog;
        assertEquals("New lessons", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // toUri(0) writes out the whole intent, extras included, so the APK's name is found
        // wherever the activity put the link.
        assertTrue(web.toUri(0).contains("app-2.0.apk"));
    }

    @Test
    public void hiddenServerPickerSavesTheModeAndSwitchesTheAddress() throws Exception {
        Field g = UIHelper.class.getDeclaredField("g");
        g.setAccessible(true);
        g.set(null, 2);   // the developers' group, the only one that has the picker
        try {
            ClassroomActivity main = logIn("13900000003", "play1234");
            View mine = tab(main, R.id.tv_Mine, R.id.rbMine);
            for (int i = 0; i < 4; i++) mine.performClick();   // select the tab, then three taps within a second
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView list = picker.findViewById(R.id.list);
            // Item 1 must save server mode 1 and switch the API address to the other host.
            shadowOf(list).performItemClick(1);
            assertEquals(1, PreferencesHelper.getInstance().getInt("server_mode", 0));
            assertEquals("http://back.app.example/start", Util.GetAPIUrl("start"));
        } finally {
            // The finally block restores the group and the online server mode even when an
            // assertion fails, so later tests start from the usual setup.
            g.set(null, -1);
            Util.initServerMode(Util.SERVER_ONLINE);
            forgetLastUser();   // and the saved mode
        }
    }

    @Test
    public void pickingAClassroomReloadsTheCourses() throws Exception {
        ClassroomActivity main = logIn("13900000002", "play1234");   // Tom learns in two classrooms
        // Logging in with two classrooms opens the selector by itself, and its rows are awaited
        // because the list fills in after the dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassSelectorDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog selector = ShadowDialog.getLatestDialog();
        RecyclerView rooms = selector.findViewById(R.id.rvClassSelector);
        waitFor(() -> rooms.getChildCount() == 2);
        assertEquals("Ukulele Club", ((TextView) rooms.getChildAt(1)).getText().toString());
        // Clicking the second row must set the classroom id, close the dialog and reload the
        // course grid, which is then awaited to hold its single course.
        rooms.getChildAt(1).performClick();
        assertEquals("room-ukulele", ClassroomHelper.getClassroomId());
        assertFalse(selector.isShowing());
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        waitFor(() -> grid.getChildCount() == 1 && "Ukulele 1".equals(((TextView) grid.getChildAt(0).findViewById(R.id.actionTitle)).getText().toString()));
        grid.getChildAt(0).performClick();
        ClassTopicActivity topic = open(nextStarted(main));   // its one topic stands outside a folder
        View[] cell = new View[1];
        // The one-element array lets the lambda keep the view it found; the assignment inside the
        // condition both searches and stores it.
        waitFor(() -> (cell[0] = withText(topic.getWindow().getDecorView(), "Four strings")) != null);
        ((View) cell[0].getParent()).performClick();
        assertEquals("t-uke", ((GameInfo) nextStarted(topic).getSerializableExtra("game_info")).getThing().getId());
    }

    @Test
    public void ourMemberSwitchesInstrument() throws Exception {
        // An empty organisation makes the account one of the app's own members, for whom the
        // instrument selector replaces the class button.
        server.setOrganization(1002, "");   // no organisation: a member of the app's own
        ClassroomActivity main = logIn("13900000002", "play1234");
        View classTab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        View selector = classTab.findViewById(R.id.btnInstrumentSelector);
        waitFor(() -> "room-guitar".equals(ClassroomHelper.getClassroomId()));
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(View.GONE, classTab.findViewById(R.id.rbClass).getVisibility());
        selector.performClick();
        // The popup is taken as the latest popup window recorded by the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnGuitarUklele).performClick();
        assertEquals("room-ukulele", ClassroomHelper.getClassroomId());
        // Switching to ukulele must set both the classroom id and instrument 2.
        assertEquals(2, ClassroomHelper.getInstrument());
    }

    @Test
    public void chatLogsInShowsUnreadAndHandlesAConflict() throws Exception {
        EMCallBack none = new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        };
        // The chat client first signs in as 1002 to read its unread count. It then signs in as
        // 1001 to send 1002 one message and logs out, so the badge should show that count plus
        // one.
        EMClient.getInstance().login("1002", none);
        int unread = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        EMClient.getInstance().login("1001", none);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Practise the scale", "1002"));
        EMClient.getInstance().logout(null);

        ClassroomActivity main = logIn("13900000002", "play1234");
        // The app's own login must sign the chat client in under the account's id.
        assertEquals("1002", EMClient.getInstance().getCurrentUser());
        TextView badge = main.findViewById(R.id.txtMessage);
        waitFor(() -> main.oldCount == unread + 1 && badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());

        DemoHelper.getInstance().onConnectionConflict();
        waitFor(() -> main.isConflict);
        // A conflict ends the chat session before the dialog's positive button logs in again.
        assertNull(EMClient.getInstance().getCurrentUser());
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // log in again
        waitFor(() -> "1002".equals(EMClient.getInstance().getCurrentUser()));

        // A second conflict is answered with the negative button, which must start the login
        // screen with the conflict flag and log the user out of the app.
        DemoHelper.getInstance().onConnectionConflict();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // exit
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("conflict", false));
        assertFalse(UserHelper.isLogin());
    }
}
