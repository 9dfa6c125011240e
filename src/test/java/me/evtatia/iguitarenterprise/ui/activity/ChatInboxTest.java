/*
 * Tom (1002) sends Amy (1003) a message through the chat client directly; Amy logs in, sees the
 * unread badge on the mine tab, opens the inbox and replies; then Tom logs in, and the test checks
 * that his conversation with Amy ends with the reply, still unread, and that a notification
 * carries its text. Also holds the row, text and find helpers that the other chat tests import.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox from the mine tab opens the newest conversation; a reply typed there reaches the other user. */
public class ChatInboxTest extends AppTest {
    @Test
    public void inboxOpensTheNewestConversationAndTheReplyReachesTheSender() throws Exception {
        // nanoTime suffixes keep both texts unique, so earlier messages in the same conversations
        // cannot satisfy the checks.
        String hello = "Hi Amy " + System.nanoTime(), reply = "Hi Tom " + System.nanoTime();
        // The callbacks are empty: the message is sent right after the login call, without waiting
        // for it to succeed.
        EMClient.getInstance().login("1002", new EMCallBack() {   // Tom writes from another device
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        });
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(hello, "1003"));

        ClassroomActivity amy = logIn("13900000003", "play1234");
        amy.findViewById(R.id.rbMine).performClick();
        TextView badge = amy.findViewById(R.id.txtMessage);
        // The badge turns visible once Amy's unread count reaches the mine tab.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        amy.findViewById(R.id.llMessage).performClick();
        ConversationActivity inbox = open(nextStarted(amy));
        // The inbox shows the conversation list and the open chat side by side, read here through
        // the activity's two fragment fields.
        ListView conversations = find(inbox.conversationListFragment.getView(), ListView.class);
        String first = text(row(conversations, 0));
        // " (1) " is the unread count of one, so showing the conversation's messages did not mark
        // Hello as read.
        assertTrue(first.contains(" (1) ") && first.endsWith(hello));   // opening the pane leaves it unread
        View chat = inbox.chatFragment.getView();
        ListView messages = find(chat, ListView.class);
        assertTrue(text(row(messages, -1)).endsWith(hello));
        find(chat, EditText.class).setText(reply);
        find(chat, Button.class).performClick();

        // Logging in as Tom switches the app's user, so his badge and conversations are what is
        // checked next.
        ClassroomActivity tom = logIn("13900000002", "play1234");
        tom.findViewById(R.id.rbMine).performClick();
        TextView tomBadge = tom.findViewById(R.id.txtMessage);
        waitFor(() -> tomBadge.getVisibility() == View.VISIBLE);
        EMConversation withAmy = EMClient.getInstance().chatManager().getConversation("1003");
        assertEquals(reply, ((EMTextMessageBody) withAmy.getLastMessage().getBody()).getMessage());
        assertTrue(withAmy.getLastMessage().isUnread());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, whose text must begin with the reply.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(reply));
    }

    /** The list's row at the position (-1: the last), as its adapter makes it. */
    static View row(ListView list, int position) {
        // A negative position counts from the end: with 5 rows, -1 gives index 4. A null
        // convertView makes the adapter build a fresh row, so the list need not have laid out that
        // row.
        return list.getAdapter().getView(position < 0 ? list.getCount() + position : position, null, list);
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** The first view of the class in the tree (the chat stand-in's views have no ids). */
    static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search in pre-order: the view itself, then each child subtree in index
        // order; null when nothing in the tree matches.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        // A view that is not a ViewGroup fails the loop test at once, so leaves end the search on
        // that branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
