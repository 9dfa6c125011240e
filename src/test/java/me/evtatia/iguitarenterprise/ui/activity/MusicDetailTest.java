/*
 * Tests the piece detail screen's three ranking tabs: the score tab loads another page when
 * dragged to its load-more footer, the second tab lists likes, and a row on the third opens that
 * user's works. All tabs live in one fragment container, so shownList picks the recycler of the
 * visible child. drag feeds synthetic touch events into a list so it scrolls as a finger would
 * move it.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MusicDetailTest extends AppTest {

    /** The list of the tab that shows now: the one recycler of the visible fragment. */
    private static RecyclerView shownList(MusicDetailActivity detail) {
        ViewGroup tabs = detail.findViewById(R.id.lyFragmentContainer);
        // The first visible child's recycler is returned; when no child is visible the result is
        // null.
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) return tabs.getChildAt(i).findViewById(R.id.recycler);
        return null;
    }

    /** One finger drag over a view, from (x, y0) to (x, y1). */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // The drag runs down the list's horizontal centre, with y in ten equal steps 16 ms apart:
        // from 90 to 10 it goes 82, 74, and so on down to 10.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int k = 1; k <= 10; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * k / 10, 0));
        // The release comes at 200 ms, after the last move at 160 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    @Test
    public void rankingTabsPageOnAndAPracticeRowOpensThatUsersWorks() throws Exception {
        server.addWorks(1004, "t-score", 30);   // 32 works: pages of 20 and 12
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Twinkle, twinkle"));
        RecyclerView scores = shownList(detail);
        waitFor(() -> scores.getAdapter().getItemCount() == 20 + 1);   // a page and the load-more footer
        assertNotNull(withText(scores, "88"));
        // Up to six rounds, stopping as soon as the adapter counts 32 items: a first page is 20
        // plus the footer, 21; both pages are 32 works plus the footer, 33.
        for (int k = 0; k < 6 && scores.getAdapter().getItemCount() < 32; k++) {
            drag(scores, scores.getHeight() * 0.4f, scores.getHeight() * 0.6f);   // back a little, then on to the footer
            drag(scores, scores.getHeight() * 0.9f, scores.getHeight() * 0.1f);
            waitFor(() -> true);
        }
        waitFor(() -> scores.getAdapter().getItemCount() >= 32);   // the page after last_id

        detail.findViewById(R.id.rbItem1).performClick();
        // The new tab is only taken once its list differs from the score list and already shows
        // Amy's row, so a stale or empty list is never read.
        waitFor(() -> shownList(detail) != scores && withText(shownList(detail), "Amy") != null);
        RecyclerView likes = shownList(detail);
        assertNotNull(withText(likes, "Likes"));   // each work's likes, not its score

        detail.findViewById(R.id.rbItem2).performClick();
        View[] tom = new View[1];
        // A one-element array lets the lambda keep the view it found for Tom, since a lambda
        // cannot assign a local variable.
        waitFor(() -> shownList(detail) != likes && (tom[0] = withText(shownList(detail), "Tom")) != null);
        ((View) tom[0].getParent().getParent()).performClick();
        Intent works = nextStarted(detail);
        assertEquals(MyActionActivity.class.getName(), works.getComponent().getClassName());
        // The works screen receives type 5 and Tom's uid, 1002, as extras.
        assertEquals(5, works.getIntExtra("type", 0));
        assertEquals("1002", works.getStringExtra("uid"));
        MyActionActivity his = open(works);
        RecyclerView hisWorks = his.findViewById(R.id.recycler);
        waitFor(() -> hisWorks.getChildCount() > 0);   // Tom's one work on the piece
    }
}
