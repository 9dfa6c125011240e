/*
 * Covers the settings activation page: a refused activation code, an organisation code that
 * rebinds the user and makes the main screen reload its classrooms, and unpaid versus paid
 * after-class service. openActivation logs in and waits for a caller-given condition on the loaded
 * state. It then goes through the mine tab to settings and opens the activation section. The main
 * activity and the settings intent are kept in fields so a test can hand the settings result back
 * to the main screen.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.ui.activity.BuyAfterClassActivity;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTest {
    /**
     * Main screen of the latest openActivation call, used to replay the settings result into it.
     */
    private ClassroomActivity main;
    /**
     * Intent that opened settings for a result, kept so receiveResult can match it.
     */
    private Intent settings;

    /** Settings' activation page, once the main screen has done what `ready` waits for. */
    private SettingActivity openActivation(String phone, BooleanSupplier ready) throws Exception {
        main = logIn(phone, "play1234");
        // Waiting here makes later assertions see the loaded user or classroom state. Passing `()
        // -> true` waits for nothing.
        waitFor(ready);
        main.findViewById(R.id.rbMine).performClick();
        main.findViewById(R.id.llSetting).performClick();
        settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Empties the record of started activities so it holds nothing from the settings start.
        shadowOf(main).clearNextStartedActivities();
        SettingActivity s = open(settings);
        s.findViewById(R.id.btnActivation).performClick();
        // Runs the main-looper work posted by the activation button before the page is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    @Test
    public void activationCodeIsRefused() throws Exception {
        SettingActivity s = openActivation("13900000002", () -> true);
        ((EditText) s.findViewById(R.id.editActive)).setText("ABCD-1234");
        s.findViewById(R.id.btnActive).performClick();
        // A refused code shows the error_2 toast, leaves the user inactive and keeps the input
        // layout shown.
        waitFor(() -> s.getString(R.string.error_2).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserHelper.getLoginData().isActive());
        assertTrue(s.findViewById(R.id.lyActive).isShown());
    }

    @Test
    public void organisationCodeBindsAndReloadsTheClassrooms() throws Exception {
        // Classroom infos must be loaded first, because the test later checks they are cleared and
        // then reloaded.
        SettingActivity s = openActivation("13900000005", () -> ClassroomHelper.getClassroomInfos() != null);
        assertTrue(UserHelper.isOurMember());
        ((EditText) s.findViewById(R.id.editOrganizationCode)).setText("111111");
        s.findViewById(R.id.btnOrganization).performClick();
        // RESULT_OK on the settings activity marks a successful bind.
        waitFor(() -> shadowOf(s).getResultCode() == Activity.RESULT_OK);
        assertFalse(UserHelper.isOurMember());
        assertFalse(s.findViewById(R.id.lyOrganization).isShown());
        s.findViewById(R.id.actionBar).findViewById(R.id.lyBack).performClick();
        assertTrue(s.isFinishing());
        // Robolectric does not hand the result back on its own, so it is replayed into main. There
        // it drops the classroom infos (null next line) and loads them again.
        shadowOf(main).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertNull(ClassroomHelper.getClassroomInfos());
        waitFor(() -> ClassroomHelper.getClassroomInfos() != null);
    }

    @Test
    public void afterClassIsUnpaidAndItsPaymentReachesNoService() throws Exception {
        // Waits until the after-class info has arrived and shows the service as unusable.
        SettingActivity s = openActivation("13900000002", () -> !UserHelper.canSendAfterClass());   // its after-class info
        assertTrue(s.findViewById(R.id.lyAfterClass).isShown());
        s.findViewById(R.id.btnBuyAfterClass).performClick();
        BuyAfterClassActivity buy = open(shadowOf(s).getNextStartedActivity());
        assertEquals("￥30/1月", ((TextView) buy.findViewById(R.id.tv_price1)).getText().toString());
        buy.findViewById(R.id.tv_price1).performClick();
        waitFor(() -> buy.findViewById(R.id.rl_pay).isShown());
        buy.findViewById(R.id.imv_alipay).performClick();
        // The payment only shows a toast with the price. It starts no activity and the service
        // stays unpaid.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("￥30"));
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertFalse(UserHelper.canSendAfterClass());
    }

    @Test
    public void paidAfterClassShowsItsDaysLeft() throws Exception {
        // Paid is set before log-in, so the after-class info read after log-in reports it.
        server.setPaid(1002, true);
        SettingActivity s = openActivation("13900000002", () -> UserHelper.getAfterClass().isPaied());
        assertFalse(s.findViewById(R.id.lyAfterClass).isShown());
        assertTrue(s.findViewById(R.id.lyHasAfterClass).isShown());
        // The days-left label reads 30.
        assertEquals("30", ((TextView) s.findViewById(R.id.tvSurplusTimeAfterClass)).getText().toString());
        assertTrue(UserHelper.canSendAfterClass());
    }
}
