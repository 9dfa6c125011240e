/*
 * Calls the account and settings helpers directly, with no screen open: the password format and
 * its toast reminders, the notify mode behind the sound and vibrate switches, which organization
 * makes the user a member, and when an after-class work may be sent. Preferences are pointed at
 * each test's application first, and the user is logged out afterwards so that a login made by
 * member does not carry into the next test.
 */
package me.evtatia.iguitarenterprise.helper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obvazo.utils.PreferencesUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.util.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the mine tab, settings and account jobs rest on. */
public class AccountRulesTest extends AppTest {
    @Before
    public void freshPreferences() {   // no screen has opened yet to point them at this test's app
        PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void noUserLeft() {
        UserHelper.logoutClear();
    }

    private static boolean member(String organization) {
        // Logs in with a LoginData parsed from JSON holding uid 1, token t and the given
        // organization spliced into the string, so isOurMember judges exactly that logged-in user.
        UserHelper.login(new Gson().fromJson("{\"uid\":1,\"token\":\"t\",\"organization\":\"" + organization + "\"}", LoginData.class));
        return UserHelper.isOurMember();
    }

    private static boolean canSend(String json) {
        return new Gson().fromJson(json, AfterClassBuyInfo.class).canSend();
    }

    @Test
    public void passwordsAreSixToSixteenWordCharacters() {
        // Six characters with an underscore pass and sixteen pass, while five, seventeen, or any
        // text containing a space fail.
        assertTrue(StringUtils.isPassword("abc_12"));
        assertTrue(StringUtils.isPassword("abcdefgh12345678"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("abcdefgh123456789"));
        assertFalse(StringUtils.isPassword("abc 123"));
        // checkAndRemindPassword also toasts the reason: the empty-password message for an empty
        // string, and the length message for a too-short one such as abc.
        assertFalse(StringUtils.checkAndRemindPassword(""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_check_password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(StringUtils.checkAndRemindPassword("abc"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_check_password_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundAndVibrateAreBitsOfTheNotifyMode() {
        // Fresh preferences give the default mode with both switches on; sound alone stores mode 1
        // and neither stores mode 4.
        assertEquals(NotifySettingsHelper.DEFAULT_NOTIFY_MODE, NotifySettingsHelper.getNotifyMode());
        assertTrue(NotifySettingsHelper.getNofifySoundOpen() && NotifySettingsHelper.getNofifyVibrateOpen());
        NotifySettingsHelper.setNotifyMode(true, false);
        assertEquals(1, NotifySettingsHelper.getNotifyMode());
        assertTrue(NotifySettingsHelper.getNofifySoundOpen());
        assertFalse(NotifySettingsHelper.getNofifyVibrateOpen());
        NotifySettingsHelper.setNotifyMode(false, false);
        assertEquals(4, NotifySettingsHelper.getNotifyMode());
        assertFalse(NotifySettingsHelper.getNofifySoundOpen() || NotifySettingsHelper.getNofifyVibrateOpen());
    }

    @Test
    public void membersHaveNoOrganisationOrTheHouseOne() {
        // An empty organization and the one fixed organization id both count as members, while any
        // other value, such as org-fruitbox, does not.
        assertTrue(member(""));
        assertTrue(member("58005c9ec2736a60b041bf6c"));
        assertFalse(member("org-fruitbox"));
    }

    @Test
    public void afterClassWorksMaySendWhenFreeOrPaid() {
        // Free after-class service allows sending even with has_paid absent; when it is charged,
        // only has_paid true allows it.
        assertTrue(canSend("{\"after_class_charge\":false}"));
        assertTrue(canSend("{\"after_class_charge\":true,\"has_paid\":true}"));
        assertFalse(canSend("{\"after_class_charge\":true,\"has_paid\":false}"));
    }
}
