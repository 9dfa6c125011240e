/*
 * Drives FeedDetailActivity, opened through WorkToTeacherTest.openWorkOf, with every media source
 * reporting 3 s. The static helpers text, longPress and comment are shared with other tests. One
 * test covers playback progress and like toggling, both on screen and in server's state, and
 * reopens the page to read what the server kept. Another posts comments from two accounts, with an
 * emoji, and deletes only the viewer's own. The last shares, reports and tries to send an unpaid
 * work to the teacher.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.FeedListData;

import static me.evtatia.iguitarenterprise.ui.activity.WorkToTeacherTest.openWorkOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A work's page opened from the square: playing, likes, likers, comments, share, report, send to the teacher. */
public class WorkDetailTest extends AppTest {

    @Before
    public void audio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));   // every work: 3 s
    }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    @Test
    public void recordingPlaysWithProgressAndLikesCountOnTheServer() throws Exception {
        ClassroomActivity amy = logIn("13900000003", "play1234");
        FeedDetailActivity work = openWorkOf(amy, 1002);
        // The duration label changes from its default to 00:03 only once the player has prepared
        // with the 3000 ms media info.
        waitFor(() -> text(work.findViewById(R.id.tv_duration)).equals("00:03"));   // prepared
        work.findViewById(R.id.imv_play).performClick();
        assertTrue(work.findViewById(R.id.simulater).isShown());
        // After 1600 ms of a 3000 ms work, progress is about 53, within 5 of 50, and the elapsed
        // time shows 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(50, ((SeekBar) work.findViewById(R.id.seekbar)).getProgress(), 5);
        assertEquals("00:01", text(work.findViewById(R.id.tv_current)));

        TextView like = work.findViewById(R.id.tv_like);
        RecyclerView likers = work.findViewById(R.id.gallery_like_list);
        // The feed id from the intent keys the server's like set for this work.
        String id = ((FeedListData.FeedEntity) work.getIntent().getSerializableExtra("feed_info")).getId();
        like.performClick();
        // The count and the likers strip change at once on click, before any server reply.
        assertEquals("1", text(like));
        assertEquals(1, likers.getAdapter().getItemCount());
        waitFor(() -> server.likesOf(id).contains(1003L));   // each request done before the next: they may overtake each other
        like.performClick();   // unlike
        assertEquals("0", text(like));
        assertEquals(0, likers.getAdapter().getItemCount());
        waitFor(() -> server.likesOf(id).isEmpty());
        like.performClick();
        waitFor(() -> server.likesOf(id).contains(1003L));
        FeedDetailActivity again = open(work.getIntent());   // the page again, as the server has it: one like, Amy's
        RecyclerView strip = again.findViewById(R.id.gallery_like_list);
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals("1", text(again.findViewById(R.id.tv_like)));
        strip.getChildAt(0).performClick();
        // Tapping the only liker starts the page of uid 1003, the account that liked the work.
        assertEquals("1003", nextStarted(again).getStringExtra("uid"));
    }

    /** A finger held on row pos of a list until the long press fires. */
    static void longPress(ListView list, int pos) {
        // getChildAt counts only visible rows, so the first visible position is subtracted; pos
        // must be on screen.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 300 ms past the long-press timeout, with the finger down, lets the list's pending
        // long-press callback run before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static void comment(FeedDetailActivity work, String text) {
        ((EditText) work.findViewById(R.id.et_sendmessage)).append(text);
        work.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void commentsArePostedWithEmojiAndOnlyOnesOwnAreDeleted() throws Exception {
        FeedDetailActivity tom = openWorkOf(logIn("13900000002", "play1234"), 1002);
        ListView list = tom.findViewById(R.id.lv_comments);
        comment(tom, "Thanks for listening");
        waitFor(() -> list.getAdapter().getCount() == 1);

        FeedDetailActivity work = openWorkOf(logIn("13900000003", "play1234"), 1002);
        ListView comments = work.findViewById(R.id.lv_comments);
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("Tom", text(comments.getChildAt(0).findViewById(R.id.nickname)));
        work.findViewById(R.id.biaoqingBtn).performClick();
        ViewPager pager = work.findViewById(R.id.viewpager);
        assertTrue(pager.isShown());
        // The test waits until the first emoji page has at least three icons, so position 2
        // exists.
        waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 2);
        GridView icons = (GridView) pager.getChildAt(0);
        // The third icon inserts the code [e2] into the box, ahead of the text appended next.
        icons.performItemClick(icons.getChildAt(2), 2, icons.getItemIdAtPosition(2));
        comment(work, " lovely");
        // The box is emptied as soon as send is clicked.
        assertEquals("", text(work.findViewById(R.id.et_sendmessage)));
        waitFor(() -> comments.getChildCount() == 2);
        TextView desc = comments.getChildAt(1).findViewById(R.id.desc);
        assertEquals("[e2] lovely", desc.getText().toString());
        // The first four characters, [e2], carry one ImageSpan, so the comment shows the icon
        // instead of the code.
        assertEquals(1, ((Spanned) desc.getText()).getSpans(0, 4, ImageSpan.class).length);   // drawn as the icon

        longPress(comments, 0);   // Tom's: not Amy's to delete
        // Either no alert has been shown yet or the latest one is closed; both mean the other
        // user's comment offered no delete.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        longPress(comments, 1);
        // The positive button confirms deleting the viewer's own comment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 1);
        FeedDetailActivity again = open(work.getIntent());   // the server kept only Tom's
        ListView left = again.findViewById(R.id.lv_comments);
        waitFor(() -> left.getChildCount() == 1);
        assertEquals("Thanks for listening", text(left.getChildAt(0).findViewById(R.id.desc)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the app starts: the Weibo share decodes the cached picture
    public void ownWorkIsSharedReportedAndSendingAsksToBuyWhenUnpaid() throws Exception {
        FeedDetailActivity work = openWorkOf(logIn("13900000003", "play1234"), 1003);
        work.findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.btnShareQQ).performClick();   // the QQ stand-in reports the share done
        // The dialog closes once the share reports success.
        waitFor(() -> !share.isShowing());
        work.findViewById(R.id.tv_share).performClick();
        share.findViewById(R.id.btnShareWB).performClick();   // the Weibo stand-in answers through a new intent
        // The Weibo answer comes back as a started intent, which the test hands to onNewIntent
        // directly.
        work.onNewIntent(nextStarted(work));
        waitFor(() -> !share.isShowing());

        work.findViewById(R.id.lyExtar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn0).performClick();   // "report"
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.ed_content)).setText("Not my playing");
        report.findViewById(R.id.tv_btn_ok).performClick();
        waitFor(() -> server.received("feedback").size() == 1);
        // The report arrives as a feedback request, and its form carries the id of the reported
        // work.
        assertEquals("w2", server.received("feedback").get(0).getAsJsonObject("form").get("work_id").getAsString());

        work.findViewById(R.id.tv_send_teacher).performClick();   // after-class service not paid
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.btnSure).performClick();
        // Confirming the buy dialog starts the after-class purchase screen.
        assertEquals(BuyAfterClassActivity.class.getName(), nextStarted(work).getComponent().getClassName());
    }
}
