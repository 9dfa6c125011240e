/*
 * Checks that a work saved locally through FeedHelper, but not sent, sits before the server's
 * works on the my-works grid, and that deleting it from its detail page empties both the local
 * store and its grid row. The media player shadow reports every source as 3000 ms long with no
 * preparation delay.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.util.FeedHelper;

import static me.evtatia.iguitarenterprise.ui.activity.WorkDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My works list the unsent local ones first, then the server's; a local work's page deletes it. */
public class MyWorksTest extends AppTest {
    @Test
    public void localWorkComesFirstAndIsDeletedFromItsPage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ClassroomActivity main = logIn("13900000003", "play1234");
        // Gson reads this lenient JSON with unquoted keys and single-quoted strings. The entry is
        // added before the works screen opens, so that screen's first load can include it.
        FeedHelper.add(new Gson().fromJson("{id:'local-1', works_id:'local-1', uid:1003, nickname:'Amy', score:95, grade:'A',"
                + " save_type:1, audio:'/sdcard/local-1.mp3', thing_info:{id:'t-score', name:'Twinkle, twinkle'}}", FeedListData.FeedEntity.class));   // saved, not sent
        main.findViewById(R.id.rbMine).performClick();
        main.findViewById(R.id.llProduction).performClick();
        MyActionActivity mine = open(nextStarted(main));
        RecyclerView grid = mine.findViewById(R.id.recycle);
        waitFor(() -> grid.getAdapter().getItemCount() == 2 + 1 && grid.getChildCount() >= 2);   // local, Amy's w2, footer
        View local = grid.getChildAt(0);
        // A local row shows its grade, then its score, in tv_locale.
        assertEquals("A 95", text(local.findViewById(R.id.tv_locale)));
        // Row 1 is Amy's server work, which shows its like count.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_like).getVisibility());

        local.findViewById(R.id.rl_container).performClick();
        FeedDetailActivity page = open(nextStarted(mine));
        // A local work's page hides like and share as INVISIBLE, so they keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_like).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_share).getVisibility());
        page.findViewById(R.id.lyExtar).performClick();   // the delete icon
        // Confirming with the dialog's right button deletes the work and finishes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(page.isFinishing());
        assertTrue(FeedHelper.loadAll().isEmpty());
        // Afterwards only Amy's server work and the footer remain, and row 0 no longer shows
        // tv_locale.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 + 1   // gone from the list too
                && grid.getChildAt(0).findViewById(R.id.tv_locale).getVisibility() == View.GONE);
    }
}
