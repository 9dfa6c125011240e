/*
 * Drives the settings profile pages through the UI and checks both the labels and the logged-in
 * user data. openSettings must run first in each test, because it stores the started settings
 * activity in s, and dialogOf, label and the assertions all read that field. Each edit follows the
 * same pattern: click a profile button, get the dialog from dialogOf, change a value, confirm,
 * then poll until the matching label changes. The avatar test instead follows a chain of activity
 * results, from gallery pick to crop, until the stored avatar URL changes.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.util.ImageSelectorUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingProfileTest extends AppTest {
    private SettingActivity s;

    private void openSettings() throws Exception {
        ClassroomActivity main = logIn("13900000002", "play1234");
        main.findViewById(R.id.rbMine).performClick();
        main.findViewById(R.id.llSetting).performClick();
        // The settings screen is started for a result from the main screen; open turns that
        // pending intent into a live SettingActivity.
        s = open(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Clicks a button of the profile page and returns the dialog it shows. */
    private Dialog dialogOf(int button) throws InterruptedException {
        // The lookup is scoped to lyFragmentContainer, so only the profile fragment's buttons are
        // found, even if an id also appears elsewhere in the activity.
        s.findViewById(R.id.lyFragmentContainer).findViewById(button).performClick();
        // Both conditions are checked, so a dialog left over from the previous step that is
        // already dismissed is not returned as the new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String label(int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Drags a wheel up by some items, slowly, as a finger would, once its window is laid out. */
    private static void drag(View wheel, int items) {
        View root = wheel.getRootView();
        // A freshly shown dialog has zero-sized views. Measuring the root at most 1080x1920 and
        // laying it out gives the wheel a real height, and the drag distance below depends on that
        // height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The touch starts at mid-height. Each item moves half a wheel height, so a 300 px wheel
        // dragged 3 items moves 450 px upward.
        float y = wheel.getHeight() / 2f, by = wheel.getHeight() / 2f * items;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves, 100 ms apart and each a tenth of the distance, keep the speed low. The up
        // event comes at 2000 ms, when the finger is already still.
        for (int i = 1; i <= 10; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10, y - by * i / 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - by, 0));
        // A second of main-looper time lets the wheel finish settling before the caller confirms
        // the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void editsNicknameSexBirthdayAndDistrict() throws Exception {
        openSettings();
        Dialog d = dialogOf(R.id.btnNickname);
        ((EditText) d.findViewById(R.id.editNickname)).setText("Tommy");
        d.findViewById(R.id.btnSure).performClick();
        waitFor(() -> "Tommy".equals(label(R.id.tvNickname)));
        d = dialogOf(R.id.btnSex);
        d.findViewById(R.id.rbGirl).performClick();
        d.findViewById(R.id.btnSure).performClick();
        waitFor(() -> s.getString(R.string.female).equals(label(R.id.tvSex)));
        d = dialogOf(R.id.btnBirth);
        drag(d.findViewById(R.id.year), 3);
        d.findViewById(R.id.btnSure).performClick();
        // The exact birthday depends on where the wheel stops, so the test only waits until one is
        // stored. It then requires the label to show that same value in the app's formatting.
        waitFor(() -> UserHelper.getLoginData().getBirth() > 0);
        assertEquals(TimeUtil.getYearMonthDayDateInSeconds(UserHelper.getLoginData().getBirth()), label(R.id.tvBirth));
        d = dialogOf(R.id.btnDistrict);
        // The district wheels are confirmed untouched, so their first entries are kept; the next
        // line waits for those entries.
        d.findViewById(R.id.btnSure).performClick();
        waitFor(() -> "北京市 北京市 东城区".equals(label(R.id.tvDistrict)));
        assertEquals("Tommy", UserHelper.getLoginData().getNickname());
        // Choosing the girl button stores sex as 0.
        assertEquals(0, UserHelper.getLoginData().getSex());
    }

    @Test
    public void uploadsANewAvatar() throws Exception {
        openSettings();
        dialogOf(R.id.btnAvatar).findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        // The gallery result is a file URI, and handling it makes the activity start the crop as
        // its next activity for result.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.write(new File(ImageSelectorUtils.getInstance().getOutputPath()).toPath(), new byte[]{1, 2, 3});   // as the crop app would
        // The crop result carries no data. The activity reads the output path written just above,
        // so the file must exist before this result is delivered.
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The new URL, under the path for uid 1002, shows that the upload answered and the
        // logged-in user data was updated.
        waitFor(() -> UserHelper.getLoginData().getAvatar().startsWith("http://files.app.example/u/1002/"));
        assertTrue(UserHelper.getLoginData().getAvatar().endsWith(".jpg"));
    }
}
