/*
 * Opens UserListActivity for uid 1003 with is_fans_follows false. It expects the follows fragment
 * shown and its tab selected, then clicks the fans tab and waits for the two fragments to swap
 * visibility.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.fragment.UserListFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fans/follows list opened by its intent shows the chosen list; the tabs switch between the two. */
public class UserListTest extends AppTest {
    @Test
    public void followsListOpensByItsIntentAndTheTabsSwitch() throws Exception {
        UserListActivity users = open(new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("uid", "1003").putExtra("is_fans_follows", false));
        // The fragments are taken by position, so index 0 must be the fans list and index 1 the
        // follows list. A change in the order they are added breaks these casts.
        UserListFragment fans = (UserListFragment) users.getSupportFragmentManager().getFragments().get(0);
        UserListFragment follows = (UserListFragment) users.getSupportFragmentManager().getFragments().get(1);
        assertTrue(users.findViewById(R.id.btnFollows).isSelected());
        assertTrue(follows.isVisible());
        assertFalse(fans.isVisible());
        users.findViewById(R.id.btnFans).performClick();
        // The test polls here because the fragment switch may be committed after the click
        // returns.
        waitFor(() -> fans.isVisible() && !follows.isVisible());
        assertTrue(users.findViewById(R.id.btnFans).isSelected());
    }
}
