/*
 * Covers the main screen's mine tab, which shows the user and opens each entry, and its switch
 * button, which toggles the parent identity. mineTab logs in and closes the classroom selector
 * that appears once classrooms load. It then switches to the tab and stores the MineFragment's
 * view in the tab field. It clears started activities so next() sees only what later clicks start.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.ConversationActivity;
import me.evtatia.iguitarenterprise.ui.activity.MyActionActivity;
import me.evtatia.iguitarenterprise.ui.activity.SettingActivity;
import me.evtatia.iguitarenterprise.ui.activity.UserProfileActivity;
import me.evtatia.iguitarenterprise.ui.dialog.ClassSelectorDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTest {
    /**
     * Set by mineTab. It stays null if no MineFragment is found, so every test calls mineTab
     * first.
     */
    private View tab;

    /** The main screen after a log-in, its classrooms loaded (their selector shown once and closed), on the mine tab. */
    private ClassroomActivity mineTab() throws Exception {
        ClassroomActivity main = logIn("13900000002", "play1234");
        // The selector is dismissed here, so the check at the end of the first test can only pass
        // if a click shows it again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassSelectorDialog);
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.rbMine).performClick();
        // Runs posted main-looper work so the fragment's view exists before the tab is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) tab = f.getView();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Clicks an entry in the tab and returns the class name of the activity it starts.
     */
    private String next(ClassroomActivity main, int id) throws InterruptedException {
        tab.findViewById(id).performClick();
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsEntries() throws Exception {
        ClassroomActivity main = mineTab();
        assertEquals("Tom", ((TextView) tab.findViewById(R.id.tvName)).getText().toString());
        tab.findViewById(R.id.llSetting).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result with request code 420.
        assertEquals(420, settings.requestCode);
        // Even a cancelled result with no data redraws the tab, so the class count reads 2
        // afterwards.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);   // back from settings: redrawn
        assertEquals("2", ((TextView) tab.findViewById(R.id.txtClass)).getText().toString());
        assertEquals(SettingActivity.class.getName(), next(main, R.id.btnSetting));
        tab.findViewById(R.id.llHomePage).performClick();
        Intent home = nextStarted(main);
        assertEquals(UserProfileActivity.class.getName(), home.getComponent().getClassName());
        // The home page gets Tom's uid as the "uid" extra.
        assertEquals("1002", home.getStringExtra("uid"));
        UserProfileActivity profile = open(home);
        waitFor(() -> "Tom".equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString()));
        assertEquals(ConversationActivity.class.getName(), next(main, R.id.llMessage));
        tab.findViewById(R.id.llProduction).performClick();
        MyActionActivity works = open(nextStarted(main));
        assertEquals(works.getString(R.string.tab_my_works), ((TextView) works.findViewById(R.id.btnMyWorks)).getText().toString());
        tab.findViewById(R.id.llClass).performClick();
        // The selector was dismissed in mineTab, so isShowing proves this click shows it again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClassSelectorDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchButtonTogglesTheParentIdentity() throws Exception {
        ClassroomActivity main = mineTab();
        tab.findViewById(R.id.btnSwitch).performClick();
        // The first press sets the parent flag and appends the parent string to the shown name.
        // The second press clears the flag.
        assertTrue(UserHelper.isParent());
        assertEquals("Tom" + main.getString(R.string.parent), ((TextView) tab.findViewById(R.id.tvName)).getText().toString());
        tab.findViewById(R.id.btnSwitch).performClick();
        assertFalse(UserHelper.isParent());
    }
}
