/*
 * Checks login by phone number. telForm opens the login screen and switches to the phone form.
 * signIn fills in the number and password, presses login and returns the same activity, so several
 * attempts can run on one screen. An account without an avatar goes on to profile completion. A
 * short number fails at once with a toast. A wrong password and an unknown number fail with toasts
 * after the server answers, and the unknown number also clears the number field.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void accountWithoutAvatarGoesToProfileCompletion() throws Exception {
        LoginActivity login = signIn(telForm(), "13900000004", "play1234");
        Intent next = nextStarted(login);
        assertEquals(CompleteInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Leo", UserHelper.getLoginData().getNickname());
    }

    @Test
    public void badNumberWrongPasswordAndUnknownPhoneStayOnTheLoginScreen() throws Exception {
        LoginActivity login = signIn(telForm(), "1390000", "play1234");
        // Asserted without waiting: a short number fails the local check before anything is sent.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.message_check_tel)));

        signIn(login, "13900000003", "wrong999");
        // The wrong-password and unknown-number answers come from the test server, so their toasts
        // are awaited.
        waitFor(() -> ShadowToast.showedToast(login.getString(R.string.error_4)));

        signIn(login, "13911111111", "play1234");
        waitFor(() -> ShadowToast.showedToast(login.getString(R.string.message_login_fail_unexist)));
        assertEquals("", ((EditText) login.findViewById(R.id.editTel)).getText().toString());
        // None of the three failed attempts may have started another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    static LoginActivity telForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginByTel).performClick();
        // Switching to the phone form is awaited instead of asserted straight after the click.
        waitFor(() -> login.findViewById(R.id.lyTelLogin).getVisibility() == View.VISIBLE);
        return login;
    }

    static LoginActivity signIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.editTel)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }
}
