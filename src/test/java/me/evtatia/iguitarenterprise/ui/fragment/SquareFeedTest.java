package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.FeedDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The square's grid of works: pull-to-refresh, load-more paging up to the server's end marker, a cell opens the work. */
public class SquareFeedTest extends AppTest {

    /** The square tab's grid, after a tap on the tab. */
    static RecyclerView square(ClassroomActivity main) throws InterruptedException {
        main.findViewById(R.id.rbSquare).performClick();
        View root = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_square").getView();
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.recycle);
        // Waits for both the data and the laid-out rows, since the drags need children to hit.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return grid;
    }

    /** One finger drag over a view, from (x, y0) to (x, y1). */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // Dragging along the middle column keeps the touch inside the view.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves 16 ms apart, about one per frame, then the lift at 200 ms; from 0.9 to 0.1 of
        // the height, each move goes 0.08 of it.
        for (int k = 1; k <= 10; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * k / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Robolectric draws no frames, so no view hears its animation end: tells them, as drawing would. */
    static void endAnimations(ViewGroup group) throws Exception {
        // onAnimationEnd is protected on View, hence the reflection; only the direct children of
        // the group are told.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getAnimation() != null) end.invoke(group.getChildAt(i));
    }

    @Test
    public void gridPagesToTheEndMarkerRefreshesAndOpensAWork() throws Exception {
        server.addWorks(1002, "t-score", 10);
        // With 12 works in all (the 10 added and those already there), a page of 9 gives 9 rows
        // and the footer, then 3 rows with the end marker, since 9 + 9 ≥ 12.
        server.pageSize = 9;
        ClassroomActivity main = logIn("13900000003", "play1234");
        RecyclerView grid = square(main);
        assertEquals(9 + 1, grid.getAdapter().getItemCount());   // a page and the load-more footer
        // A drag may not set off the load, so there are up to 6 tries, stopping once all 12 works
        // are in.
        for (int k = 0; k < 6 && grid.getAdapter().getItemCount() != 12; k++) {
            drag(grid, grid.getHeight() * 0.4f, grid.getHeight() * 0.6f);   // back a little, then on to the footer
            drag(grid, grid.getHeight() * 0.9f, grid.getHeight() * 0.1f);
            Thread.sleep(300);   // the page comes in
            // The main looper is paused; this runs what the page's arrival posted, with the clock
            // moved 500 ms on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        waitFor(() -> grid.getAdapter().getItemCount() == 12);   // all 12 works, no footer: the empty page after ":" ended it

        // The newest work leads a newest-first list, so it shows first after the refresh.
        server.addWorks(1003, "t-score", 1);
        ViewGroup swipe = (ViewGroup) grid.getParent();
        // The pull starts a refresh only when the grid cannot scroll up, hence the return to the
        // top.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(swipe, 10, swipe.getHeight() * 0.8f);   // pull down at the top
        endAnimations(swipe);
        waitFor(() -> grid.getAdapter().getItemCount() == 9 + 1   // refreshed: the first page again, Amy's new work first
                && ((TextView) grid.getChildAt(0).findViewById(R.id.tv_author)).getText().toString().equals("By: Amy"));

        // The view holder of adapter position 0 is used, since a child index need not match the
        // adapter position.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_container).performClick();
        assertEquals(FeedDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
