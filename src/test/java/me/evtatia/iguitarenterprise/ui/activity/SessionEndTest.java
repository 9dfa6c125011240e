/*
 * Covers two ways a session ends and returns to log-in. In one, a student on the class tablet is
 * kicked out through the chat service. In the other, a stored token the server no longer knows is
 * found when the app starts again from SplashActivity. Both check that UserHelper reports logged
 * out and that a toast gives the reason.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import stubserver.AppServer;

import static me.evtatia.iguitarenterprise.ui.activity.CodeLoginTest.codeScreen;
import static me.evtatia.iguitarenterprise.ui.activity.CodeLoginTest.enterCode;
import static me.evtatia.iguitarenterprise.ui.activity.CodeLoginTest.pickAvatar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionEndTest extends AppTest {

    @Test
    public void kickedOutStudentReturnsToLogin() throws Exception {
        AvatarLoginActivity avatars = open(nextStarted(enterCode(codeScreen(), "2468")));
        pickAvatar(avatars, "Amy");
        ClassroomActivity main = open(nextStarted(avatars));
        // The kick is only sent after the server sees Amy, uid 1003, online in the room, so it has
        // someone to reach.
        waitFor(() -> server.isOnline("room-guitar", 1003));
        server.kickOut("room-guitar", 1003);   // the open main screen hears of it through the chat service
        Intent back = nextStarted(main);
        while (!LoginActivity.class.getName().equals(back.getComponent().getClassName())) {
            back = nextStarted(main);   // what the main screen opens on its way (e.g. the class selector) comes first
        }
        assertTrue(back.getBooleanExtra("KickOut", false));
        assertFalse(UserHelper.isLogin());
        LoginActivity login = open(back);
        assertTrue(ShadowToast.showedToast("你已经被踢出"));
        // The log-in screen opened after a kick-out shows its class log-in button.
        assertTrue(login.findViewById(R.id.btnLoginClass).isShown());
    }

    @Test
    public void expiredTokenReturnsToLoginFromTheAppsStart() throws Exception {
        logIn("13900000003", "play1234");
        server.stop();   // a new server knows no session: the stored token has expired
        // The new instance is assigned back to server, so the rest of the test talks to it.
        server = new AppServer().start().proxyOn();

        // The splash screen still sends the stored user to the main screen; the expired token only
        // shows up there, when the main screen opens log-in and shows error_token_time_out.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toMain = nextStarted(splash);
        assertEquals(ClassroomActivity.class.getName(), toMain.getComponent().getClassName());
        ClassroomActivity main = open(toMain);
        Intent back = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_token_time_out)));
        assertFalse(UserHelper.isLogin());
    }
}
