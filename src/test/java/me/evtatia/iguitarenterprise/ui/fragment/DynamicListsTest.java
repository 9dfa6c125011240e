package me.evtatia.iguitarenterprise.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.FeedDetailActivity;
import me.evtatia.iguitarenterprise.ui.activity.MyActionActivity;

import static org.junit.Assert.assertEquals;

/**
 * My dynamics and my favourites (DynamicFragment). The main screen's mine tab keeps both entries hidden
 * ("temporarily"), so these go in through the entries' own click listeners.
 */
public class DynamicListsTest extends AppTest {

    /**
     * Casts without a check, so a view that is not a TextView fails the test with a
     * ClassCastException.
     */
    static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * Each call taps the mine tab and then the given entry, and opens a new MyActionActivity from
     * the intent that tap started; the entry must start an activity or nextStarted finds none.
     */
    static RecyclerView list(ClassroomActivity main, int entry) throws Exception {
        main.findViewById(R.id.rbMine).performClick();
        main.findViewById(entry).performClick();
        MyActionActivity mine = open(nextStarted(main));
        return mine.findViewById(R.id.recycler);
    }

    @Test
    public void dynamicsPageOnToTheLastMarkerLikeAndOpenAWork() throws Exception {
        server.addWorks(1002, "t-score", 21);   // Tom's 22 works: a page of 20, then 2 more
        ClassroomActivity main = logIn("13900000002", "play1234");
        RecyclerView list = list(main, R.id.llDynamic);
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 1);   // a page and the load-more footer
        list.scrollToPosition(20);   // the load-more footer comes on
        waitFor(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.options) != null);
        list.scrollBy(0, -100);   // back a little, then a scroll on past the end, the footer showing, asks for the next page
        list.smoothScrollBy(0, 200);
        // With 22 works and 20 per page, the second page starts at 20, and 20 + 20 ≥ 22, so the
        // server answers with the last 2 works and the end marker.
        waitFor(() -> list.getAdapter().getItemCount() == 22);   // the page after last_id; its ":" leaves no load-more row
        // All 21 added works are on piece t-score and the list comes newest first, so row 0 is one
        // of them and starts with no likes.
        View row = list.getChildAt(0);
        assertEquals("Twinkle, twinkle", text(row.findViewById(R.id.tvWorksName)));
        row.findViewById(R.id.btnLike).performClick();
        waitFor(() -> text(list.getChildAt(0).findViewById(R.id.tvLikeCount)).equals("1"));
        assertEquals(true, list.getChildAt(0).findViewById(R.id.btnLike).isSelected());
        list.getChildAt(0).findViewById(R.id.btnLike).performClick();   // and back
        waitFor(() -> text(list.getChildAt(0).findViewById(R.id.tvLikeCount)).equals("0"));
        list.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals(FeedDetailActivity.class.getName(), nextStarted((android.app.Activity) list.getContext()).getComponent().getClassName());
    }

    @Test
    public void aWorkKeptFromItsDropdownShowsInFavourites() throws Exception {
        ClassroomActivity main = logIn("13900000002", "play1234");
        RecyclerView dynamics = list(main, R.id.llDynamic);
        // No works are added here, so this user's work fits in one page that already ends with the
        // marker: one row and no footer.
        waitFor(() -> dynamics.getChildCount() == 1);
        dynamics.getChildAt(0).findViewById(R.id.btnDropdown).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFavorite).performClick();
        // A second call reopens the mine tab from the main screen and starts a fresh
        // MyActionActivity, this time for favourites.
        RecyclerView list = list(main, R.id.llFavourite);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Twinkle, twinkle", text(list.getChildAt(0).findViewById(R.id.tvWorksName)));
    }
}
