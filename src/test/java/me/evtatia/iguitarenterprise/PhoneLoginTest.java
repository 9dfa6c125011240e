/*
 * Logs in by phone through LoginActivity against the server AppTest starts, then checks the
 * nickname in the stored login data.
 */
package me.evtatia.iguitarenterprise;

import org.junit.Test;

import me.evtatia.iguitarenterprise.helper.UserHelper;

import static org.junit.Assert.assertEquals;

public class PhoneLoginTest extends AppTest {
    @Test
    public void phoneLoginReachesTheMainScreen() throws Exception {
        logIn("13900000003", "play1234");
        assertEquals("Amy", UserHelper.getLoginData().getNickname());
    }
}
