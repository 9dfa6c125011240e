/*
 * Runs two util rules under Robolectric. One checks that the saved server mode picks the API base
 * address. The other checks that FeedHelper keeps local works newest first and deletes them by id.
 */
package me.evtatia.iguitarenterprise.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.utils.PreferencesUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.evtatia.iguitarenterprise.model.FeedListData.FeedEntity;
import me.evtatia.iguitarenterprise.setting.Cfg;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void serverModeSavedByThePickerChoosesTheAddress() {
        // initServerMode() with no argument reads this saved preference.
        PreferencesHelper.getInstance().putInt("server_mode", Util.SERVER_TEST);
        Util.initServerMode();
        assertEquals(Cfg.API_URL_BASE1 + "login", Util.GetAPIUrl("login"));
        // After initServerMode(7) the type is SERVER_ONLINE and URLs use API_URL_BASE.
        Util.initServerMode(7);
        assertEquals(Util.SERVER_ONLINE, Util.getServerType());
        assertEquals(Cfg.API_URL_BASE + "login", Util.GetAPIUrl("login"));
    }

    @Test
    public void localWorksAreKeptNewestFirstAndDeletedById() {
        PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication()); // as BaseActivity.onCreate does
        for (String id : new String[]{"a", "b", "c"}) {
            FeedEntity feed = new FeedEntity();
            feed.setId(id);
            FeedHelper.add(feed);
        }
        // Deleting the middle id leaves c then a, with the newest added first.
        FeedHelper.delete("b");
        List<FeedEntity> left = FeedHelper.loadAll();
        assertEquals(2, left.size());
        assertEquals("c", left.get(0).getId());
        assertEquals("a", left.get(1).getId());
    }
}
