/*
 * Walks a logged-in student from the course grid to Level 1 / Lesson 1 and taps the ask-teacher
 * button, with the outcome set by the test server's after-class payment flag. Paid user 1002 gets
 * a chat screen titled with the teacher, and a question sent there becomes the last message of the
 * chat client's conversation with 1001. Unpaid user 1003 gets BuyAfterClassDialog and no started
 * activity. The chat screen's views are found by class with ChatInboxTest's helpers.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.dialog.BuyAfterClassDialog;

import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.find;
import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.row;
import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Ask the teacher" on a courseware opens a chat with the class teacher, only with the after-class service paid. */
public class AskTeacherChatTest extends AppTest {
    @Test
    public void askTheTeacherOpensAChatWithTheClassTeacher() throws Exception {
        // Marked paid before logging in, so the flag is already set whenever the app asks the
        // server for it.
        server.setPaid(1002, true);
        ClassTopicActivity topic = firstLesson(logIn("13900000002", "play1234"));
        topic.findViewById(R.id.btnTeacher).performClick();
        ChatActivity chat = open(nextStarted(topic));
        View pane = chat.findViewById(android.R.id.content);
        assertEquals("Ms. Lin", text(find(pane, TextView.class)));
        // The nanoTime suffix makes the text unique, so the checks cannot pass on an older message
        // with the same words left in the conversation.
        String question = "How do I hold the pick? " + System.nanoTime();
        find(pane, EditText.class).setText(question);
        find(pane, Button.class).performClick();
        // Row -1 is the list's last row, and endsWith allows other text before the message in that
        // row.
        assertTrue(text(row(find(pane, ListView.class), -1)).endsWith(question));
        assertEquals(question, ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation("1001").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void unpaidStudentIsOfferedThePurchaseInsteadOfTheChat() throws Exception {
        ClassTopicActivity topic = firstLesson(logIn("13900000003", "play1234"));
        topic.findViewById(R.id.btnTeacher).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyAfterClassDialog);
        // No activity was started, so the chat did not open behind the dialog.
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    /** Level 1 / Lesson 1 of the course tab, opened. */
    private static ClassTopicActivity firstLesson(ClassroomActivity main) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rvCourse);
        for (String title : new String[]{"Level 1", "Lesson 1: First sounds"}) {
            // A one-element array, because the lambda cannot assign a local variable; if several
            // cells match, the last one in the grid is kept.
            View[] cell = new View[1];
            // The second title appears only after the first one's button has been tapped, so each
            // one is waited for in turn.
            waitFor(() -> {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (title.equals(text(grid.getChildAt(i).findViewById(R.id.actionTitle)))) {
                        cell[0] = grid.getChildAt(i);
                    }
                }
                return cell[0] != null;
            });
            cell[0].findViewById(R.id.actionBtn).performClick();
        }
        ClassTopicActivity topic = open(nextStarted(main));
        waitFor(() -> true);
        return topic;
    }
}
