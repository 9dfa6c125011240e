/*
 * Runs registration from the log-in screen. It asks the stub server for an SMS code, checks that a
 * wrong code shows an error and keeps the screen open, then registers with the right code. Last,
 * it checks what the log-in screen does with the result, which is handed back by hand with
 * receiveResult.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    @Test
    public void registerWithSmsCodeThenCompleteTheProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegist).performClick();
        Intent toRegister = nextStarted(login);
        RegisterActivity register = open(toRegister);
        type(register, R.id.editTel, "13900000009");
        register.findViewById(R.id.btnVerificationCode).performClick();
        // The code is read from the server's record of texts sent to the number, once the request
        // has reached it.
        waitFor(() -> server.lastSms("13900000009") != null);
        String code = server.lastSms("13900000009");

        type(register, R.id.editPassword, "guitar12");
        // This picks a code that cannot match the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        type(register, R.id.editVerificationCode, code.equals("0000") ? "1111" : "0000");
        register.findViewById(R.id.btnRegister).performClick();
        // A wrong code brings the error_2 toast, and the screen stays open.
        waitFor(() -> ShadowToast.showedToast(register.getString(R.string.error_2)));
        assertFalse(register.isFinishing());

        type(register, R.id.editVerificationCode, code);
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        // Success finishes the screen with RESULT_OK, which is then delivered to the log-in
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        // On RESULT_OK the log-in screen shows the success toast, starts
        // CompleteInformationActivity and stores the new number as the last successful log-in.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.message_regist_success)));
        assertEquals(CompleteInformationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13900000009", UserHelper.getKeyLoginLastSuccessTelNumber());
    }

    /**
     * Shared with other tests by static import. It sets the text directly, so no key events are
     * simulated.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
