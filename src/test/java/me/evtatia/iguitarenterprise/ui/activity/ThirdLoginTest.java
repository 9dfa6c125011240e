/*
 * Presses LoginActivity's third-party sign-in buttons and checks how far each flow gets in the
 * test run. The QQ flow completes: the main screen is started and the stored user has that
 * service's nickname and bind slot 3 set. The WeChat flow is followed across packages to its entry
 * activity, which finishes at once and shows an error toast. The Weibo flow ends in the error_201
 * toast with no screen started.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.elvitro.zjan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdLoginTest extends AppTest {

    @Test
    public void qqSignInRegistersTheAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginByQQ).performClick();
        // nextStarted returns the intent the login screen started, and its component must be the
        // main screen.
        assertEquals(ClassroomActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("QQ用户", UserHelper.getLoginData().getNickname());
        // Slot 3 of getBind is the binding this sign-in sets, so a true value shows the account
        // came back bound.
        assertTrue(UserHelper.getLoginData().getBind()[3]);
    }

    /** WeChat's code and Weibo's token reach the app, whose next call (the services' own HTTPS APIs) can't be made here. */
    @Test
    public void weChatAndWeiboHandTheirSignInToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginByWX).performClick();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elvitro.fruitbox.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // The started component belongs to another package's wxapi name. The package manager
        // resolves it as an alias whose target is the imported WXEntryActivity, so both names are
        // checked.
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry activity finishes during its own setup, before any further step.
        assertTrue(entry.isFinishing());
        waitFor(() -> ShadowToast.showedToast("授权信息获取失败"));

        login.findViewById(R.id.btnLoginBySina).performClick();
        waitFor(() -> ShadowToast.showedToast(login.getString(R.string.error_201)));
        // With no intent started after the error, the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
