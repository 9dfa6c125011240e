/*
 * Exercises the settings screen's panels against the stub server: account binding, password
 * change, feedback, notification flags, cache clearing, offline videos and log-out. Each test logs
 * in and opens SettingActivity from the mine tab. Panels open inside the same activity, so the
 * main looper is idled after a button click before the panel's views are used. dialog waits for
 * the newest dialog that is showing, and text fills an EditText directly.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.NotifySettingsHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.fragment.OffLineFragment;
import me.evtatia.iguitarenterprise.util.CachFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingHubTest extends AppTest {
    private static SettingActivity openSettings(String phone, String password) throws Exception {
        ClassroomActivity main = logIn(phone, password);
        main.findViewById(R.id.rbMine).performClick();
        main.findViewById(R.id.llSetting).performClick();
        // Settings is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        return open(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private static Dialog dialog() throws InterruptedException {
        // A dialog only counts once it is showing, not merely created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void text(SettingActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    @Test
    public void linksQqAndWeibo() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnBind).performClick();
        Dialog d = dialog();
        d.findViewById(R.id.btnBindQQ).performClick();
        // Bind flag 3 turns true after the QQ bind, together with the QQ button being disabled;
        // flag 4 follows the Weibo bind.
        waitFor(() -> UserHelper.getLoginData().getBind()[3] && !d.findViewById(R.id.btnBindQQ).isEnabled());
        d.findViewById(R.id.btnBindSina).performClick();
        waitFor(() -> UserHelper.getLoginData().getBind()[4]);
        assertTrue(d.findViewById(R.id.btnBindWeixin).isEnabled());   // WeChat's token comes from its own HTTPS API, not here
    }

    @Test
    public void changesThePassword() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnChangePsw).performClick();
        // Idling the main looper lets the password panel come up before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        text(s, R.id.editPasswordOld, "play1234");
        // btnNext moves from the old-password step to the new-password step.
        s.findViewById(R.id.btnNext).performClick();
        text(s, R.id.editPasswordNew, "newpass99");
        text(s, R.id.editPasswordAgain, "newpass99");
        s.findViewById(R.id.btnSure).performClick();
        // The old-password step shows again once the change has gone through.
        waitFor(() -> s.findViewById(R.id.lyOld).isShown());
        // Discards the intents started so far, then logs in with the new password, which succeeds
        // only if the server took the change.
        shadowOf(s).clearNextStartedActivities();
        logIn("13900000002", "newpass99");
    }

    @Test
    public void sendsFeedback() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(s, R.id.editFeedback, "The tuner is great");
        s.findViewById(R.id.btnSend).performClick();
        waitFor(() -> s.getString(R.string.message_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        // The feedback box is emptied along with the success toast.
        assertEquals("", ((EditText) s.findViewById(R.id.editFeedback)).getText().toString());
    }

    @Test
    public void savesNotificationSettings() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnNotify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Comment and message notices both start out selected.
        assertTrue(s.findViewById(R.id.btnNotifyComment).isSelected() && s.findViewById(R.id.btnNotifyMessage).isSelected());
        s.findViewById(R.id.btnNotifyComment).performClick();
        // Starting from 31, turning comment notices off clears 2, giving 29 = 1|4|8|16; turning
        // messages off then leaves 1|4|8 = 13, so messages clear 16.
        waitFor(() -> UserHelper.getLoginData().getMask() == 31 - 2);
        s.findViewById(R.id.btnNotifyMessage).performClick();
        waitFor(() -> UserHelper.getLoginData().getMask() == (1 | 4 | 8));
        // Turned on and off again before the server answers: both changes reach it (in either order).
        s.findViewById(R.id.btnNotifyComment).performClick();
        s.findViewById(R.id.btnNotifyComment).performClick();
        // Four requests in all: the two single changes and the two quick clicks. The last two
        // masks, 15 and 13, may arrive in either order, so they are compared as a set.
        waitFor(() -> server.received("notification").size() == 4);
        List<JsonObject> sent = server.received("notification");
        assertEquals(Set.of(1 | 2 | 4 | 8, 1 | 4 | 8), Set.of(sent.get(2).get("mask").getAsInt(), sent.get(3).get("mask").getAsInt()));
        s.findViewById(R.id.btnNotifyVoice).performClick();
        // The voice button sets the notify mode to 2, checked with no wait.
        assertEquals(2, NotifySettingsHelper.getNotifyMode());
    }

    @Test
    public void clearsTheCacheShowingItsSize() throws Exception {
        // A 2048-byte file in the crop image folder gives the cache a non-zero size when settings
        // opens.
        Files.write(new File(CachFileUtil.getCropImageDirPath(), "old.jpg").toPath(), new byte[2048]);
        SettingActivity s = openSettings("13900000002", "play1234");
        TextView size = s.findViewById(R.id.tvCachSize);
        assertNotEquals(CachFileUtil.getFileSizeString(0), size.getText().toString());
        s.findViewById(R.id.btnClean).performClick();
        // Cleaning resets the shown size to the zero-size string and deletes the file, both
        // checked right after the click.
        assertEquals(CachFileUtil.getFileSizeString(0), size.getText().toString());
        assertFalse(new File(CachFileUtil.getCropImageDirPath(), "old.jpg").exists());
    }

    @Test
    public void opensOfflineVideos() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnOffLine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The offline button puts OffLineFragment into lyFragmentContainer once the looper has
        // run.
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.lyFragmentContainer) instanceof OffLineFragment);
    }

    @Test
    public void logsOutToTheLoginScreen() throws Exception {
        SettingActivity s = openSettings("13900000002", "play1234");
        s.findViewById(R.id.btnExit).performClick();
        // Confirming the exit dialog with btnRight clears the login data and starts LoginActivity.
        dialog().findViewById(R.id.btnRight).performClick();
        Intent next = nextStarted(s);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserHelper.getLoginData());
        assertFalse(UserHelper.isLogin(true));
    }
}
