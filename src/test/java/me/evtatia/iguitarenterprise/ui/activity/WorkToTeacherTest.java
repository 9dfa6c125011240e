/*
 * A paid user (1002) sends a work to the teacher from its page. The teacher's inbox must show it
 * as an EaseChatRowWork with title, score, grade and a cover that loads, and clicking the row must
 * ack the message. openWorkOf is shared with other tests: it taps square tiles in order until the
 * started intent belongs to the wanted user, then opens that one.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowWork;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.FeedListData;

import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.find;
import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.row;
import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A work sent to the teacher from its page shows in the teacher's inbox as a work row; opening it acks it read. */
public class WorkToTeacherTest extends AppTest {
    @Test
    public void aWorkSentToTheTeacherShowsAsAWorkRowThatAcksWhenOpened() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // the work's audio
        // Marking user 1002 as paid on the server lets the after-class data report canSend after
        // login, which the send button relies on.
        server.setPaid(1002, true);
        ClassroomActivity tom = logIn("13900000002", "play1234");
        waitFor(() -> UserHelper.getAfterClass().canSend());
        FeedDetailActivity work = openWorkOf(tom, 1002);
        waitFor(() -> work.findViewById(R.id.tv_send_teacher).isShown());
        work.findViewById(R.id.tv_send_teacher).performClick();
        // The latest dialog confirms the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_ok).performClick();

        // Logging in as the teacher makes the chat client hold the teacher's side of the
        // conversation with 1002.
        ClassroomActivity lin = logIn("13900000001", "teach123");
        lin.findViewById(R.id.rbMine).performClick();
        lin.findViewById(R.id.llMessage).performClick();
        ConversationActivity inbox = open(nextStarted(lin));
        EaseChatRowWork row = (EaseChatRowWork) row(find(inbox.chatFragment.getView(), ListView.class), -1);
        assertEquals("Twinkle, twinkle", text(row.findViewById(R.id.tv_name)));
        assertEquals("88分", text(row.findViewById(R.id.tv_score)));
        assertEquals("A", text(row.findViewById(R.id.tv_grade)));
        ImageView cover = row.findViewById(R.id.imv_thumb);
        // A PicassoDrawable on the thumb means the cover image finished loading, not just a
        // placeholder.
        waitFor(() -> cover.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));   // Picasso's: the cover came in
        // The last message of the conversation with 1002 is the work message just received; it is
        // read before the click so its ack state can be compared.
        EMMessage received = EMClient.getInstance().chatManager().getConversation("1002").getLastMessage();
        assertFalse(received.isAcked());
        row.performClick();
        assertTrue(received.isAcked());
    }

    /** The square tab's work of the given user, opened. */
    static FeedDetailActivity openWorkOf(ClassroomActivity main, long uid) throws Exception {
        // Work tiles are looked up in the square fragment by its tag.
        main.findViewById(R.id.rbSquare).performClick();
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("fragment_tag_square").getView().findViewById(R.id.recycle);
        // At least two tiles must be laid out before any is tapped.
        waitFor(() -> grid.getChildCount() >= 2);
        for (int i = 0; ; i++) {
            // Each tap starts a FeedDetailActivity intent without opening it, and nextStarted
            // takes it off the queue, so the next tap's intent is read fresh.
            grid.getChildAt(i).findViewById(R.id.rl_container).performClick();
            Intent next = nextStarted(main);
            if (((FeedListData.FeedEntity) next.getSerializableExtra("feed_info")).getUid() == uid) {
                // Only the intent whose feed belongs to uid is opened. The other intents are read
                // and dropped.
                return open(next);
            }
        }
    }
}
