/*
 * Amy opens two rows of the class menu, the practice-time rank (row 3) and the most-liked works
 * (row 4), and the tests check the rows drawn from the test server's data, which screen tapping an
 * entry starts, and that sharing closes the share dialog. menuRow and share are static for use
 * elsewhere. Each test starts with no remembered user and media sources that last 3 s and are
 * ready at once.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static me.evtatia.iguitarenterprise.ui.activity.WorkDetailTest.text;
import static me.evtatia.iguitarenterprise.ui.activity.WorkToTeacherTest.openWorkOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The class menu's practice-time rank and most-liked works, each shared from its action bar. */
public class ClassRanksTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Taps the action of class menu row n (3 hard working, 4 most liked) on the class tab. */
    static void menuRow(ClassroomActivity main, int n) throws InterruptedException {
        ((View) main.findViewById(R.id.tv_Course).getParent()).findViewById(R.id.rbCourse).performClick();   // the main screen's course tab
        // The class tab is found by fragment tag, and rbClass switches it to the class menu.
        View tab = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_class_main").getView();
        tab.findViewById(R.id.rbClass).performClick();
        RecyclerView menu = tab.findViewById(R.id.rvClass);
        // Waits for more than n rows because row n is the child at index n.
        waitFor(() -> menu.getChildCount() > n);
        menu.getChildAt(n).findViewById(R.id.actionBtn).performClick();
    }

    /** Shares through the action bar's extra button and the QQ stand-in, which reports the share done. */
    static void share(android.app.Activity page) throws InterruptedException {
        page.findViewById(R.id.lyExtar).performClick();
        // The share dialog is the most recent dialog, opened by the extra button.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.btnShareQQ).performClick();
        // Waits for the dialog to close, which happens once the share reports it is done.
        waitFor(() -> !share.isShowing());
    }

    @Test
    public void practiceRankShowsTheClassWithTheTopThreeMarkedAndShares() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        menuRow(main, 3);
        RankIndustryActivity rank = open(nextStarted(main));
        RecyclerView grid = rank.findViewById(R.id.rvRank);
        // Four items: one cell before the three ranked students, so child 3 is the third student.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 + 1);   // a cell before the three students
        View third = grid.getChildAt(3);
        assertEquals("Leo", text(third.findViewById(R.id.tvNickNameRank)));
        assertEquals("3", text(third.findViewById(R.id.tvRankLevel)));
        assertEquals(View.VISIBLE, third.findViewById(R.id.imgTopTree).getVisibility());   // third place has its medal
        // Zero practice time followed by the minutes unit string.
        assertEquals("0" + rank.getString(R.string.measurement_time_minus), text(third.findViewById(R.id.rtvInfo)));
        third.findViewById(R.id.lyItem).performClick();
        // Tapping the row starts a screen with the student's uid, 1004 for Leo.
        assertEquals("1004", nextStarted(rank).getStringExtra("uid"));
        share(rank);
    }

    @Test
    public void mostLikedWorksPutTheLikedOneFirstOpenItAndShare() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        // Amy opens and likes her own work (uid 1003), which gives her the single like that puts
        // her first.
        FeedDetailActivity mine = openWorkOf(main, 1003);
        mine.findViewById(R.id.tv_like).performClick();
        menuRow(main, 4);
        RankWorkLikeActivity rank = open(nextStarted(main));
        RecyclerView list = rank.findViewById(R.id.recycler);
        // Waits for at least two rows: Amy's and then Tom's.
        waitFor(() -> list.getChildCount() >= 2);
        assertEquals("Amy", text(list.getChildAt(0).findViewById(R.id.rankLinearNickname)));
        assertEquals("1", text(list.getChildAt(0).findViewById(R.id.rankLinearCount)));
        assertEquals("Tom", text(list.getChildAt(1).findViewById(R.id.rankLinearNickname)));
        list.getChildAt(1).findViewById(R.id.rankLinearPlay).performClick();
        assertEquals(FeedDetailActivity.class.getName(), nextStarted(rank).getComponent().getClassName());
        share(rank);
    }
}
