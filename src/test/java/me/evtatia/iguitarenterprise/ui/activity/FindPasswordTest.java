/*
 * Drives a password reset end to end, starting from the login screen. A verification code is
 * requested for a phone number, read back from the test server's SMS record and typed in, which
 * reveals the new-password form. A mismatched pair of passwords must leave the activity open with
 * a toast. A matching pair finishes it; its result is then handed back to the login activity,
 * which opens the classroom screen, and a final login with the new password proves it was stored.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static me.evtatia.iguitarenterprise.ui.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPasswordTest extends AppTest {

    @Test
    public void resetPasswordWithSmsCodeOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgetPassword).performClick();
        // The intent that started the reset screen is kept because the later result has to be
        // delivered against that same intent.
        Intent toReset = nextStarted(login);
        FindPasswordActivity reset = open(toReset);
        type(reset, R.id.editTel, "13900000002");
        reset.findViewById(R.id.btnVerificationCode).performClick();
        // lastSms stays null until the code request reaches the test server, so the code is read
        // only after it has arrived.
        waitFor(() -> server.lastSms("13900000002") != null);
        type(reset, R.id.editVerificationCode, server.lastSms("13900000002"));
        reset.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.lyResetPassword).getVisibility());

        type(reset, R.id.editPassword, "newpass1");
        type(reset, R.id.editPasswordAgain, "newpass2");
        reset.findViewById(R.id.btnMakeSure).performClick();
        assertTrue(ShadowToast.showedToast(reset.getString(R.string.message_check_password_unequals)));
        assertFalse(reset.isFinishing());

        type(reset, R.id.editPasswordAgain, "newpass1");
        reset.findViewById(R.id.btnMakeSure).performClick();
        waitFor(reset::isFinishing);
        // Robolectric does not deliver a finished activity's result to its caller by itself, so
        // the reset activity's result code is passed to the login activity by hand.
        shadowOf(login).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
        assertEquals(ClassroomActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Tom", UserHelper.getLoginData().getNickname());
        logIn("13900000002", "newpass1");
    }
}
