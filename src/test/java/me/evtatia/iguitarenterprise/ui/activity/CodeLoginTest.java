/*
 * Class-code login: LoginActivity's class button opens the keypad, each digit is tapped through
 * its tv_no plus digit id looked up by name, then an avatar is picked in the grid and confirmed,
 * and the main screen opens. The right code, 2468, logs in as Tom, keeps the code as the easy
 * token, starts the main screen locked, and the server sees 1002 online in room-guitar. A wrong
 * code toasts and leaves the first digit box empty. codeScreen, enterCode and pickAvatar are
 * reused by the exam tests.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CodeLoginTest extends AppTest {

    @Test
    public void classCodeAndAvatarOpenTheMainScreen() throws Exception {
        AvatarLoginActivity avatars = open(nextStarted(enterCode(codeScreen(), "2468")));
        pickAvatar(avatars, "Tom");
        ClassroomActivity main = open(nextStarted(avatars));
        assertEquals("Tom", UserHelper.getLoginData().getNickname());
        assertEquals("2468", UserHelper.getEasyToken());
        assertTrue(main.getIntent().getBooleanExtra("lock_screen", false));
        waitFor(() -> server.isOnline("room-guitar", 1002));
    }

    @Test
    public void wrongClassCodeClearsTheDigits() throws Exception {
        CodeLoginActivity code = enterCode(codeScreen(), "9999");
        // The toast text is the app's wrong-class-code message.
        waitFor(() -> ShadowToast.showedToast("上课码输入错误"));
        assertEquals("", ((TextView) code.findViewById(R.id.tv_code0)).getText().toString());
    }

    /** The class-code screen as LoginActivity opens it. */
    static CodeLoginActivity codeScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginClass).performClick();
        return open(nextStarted(login));
    }

    static CodeLoginActivity enterCode(CodeLoginActivity code, String digits) {
        // For example 2468 taps tv_no2, tv_no4, tv_no6 and tv_no8 in that order.
        for (char d : digits.toCharArray())
            code.findViewById(code.getResources().getIdentifier("tv_no" + d, "id", code.getPackageName())).performClick();
        return code;
    }

    static void pickAvatar(AvatarLoginActivity avatars, String name) throws Exception {
        RecyclerView grid = avatars.findViewById(R.id.recycle);
        View item = null;
        // The last matching cell wins; with no match, item stays null and the click below fails
        // the test.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) item = grid.getChildAt(i);
        item.findViewById(R.id.imv_bg).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's OK button completes the pick.
        confirm.findViewById(R.id.tv_btn_ok).performClick();
    }
}
