/*
 * Drives the screen after a piece is played to its end, where saving the recording opens a send
 * dialog. The teacher toggle in that dialog either sends the work or, without the paid after-class
 * service, opens the purchase screen. playAndSave logs in, opens the topic, plays and saves. It
 * keeps the game activity in a field so a test can read what was started from it. The server's
 * paid flag must be set before playAndSave runs.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Dialog;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.activity.BuyAfterClassActivity;
import me.evtatia.iguitarenterprise.ui.activity.GameActivity;
import me.evtatia.iguitarenterprise.ui.activity.MusicDetailActivity;
import me.evtatia.iguitarenterprise.util.FeedHelper;

import static me.evtatia.iguitarenterprise.ui.activity.GameTest.playToTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayResultTest extends AppTest {

    /**
     * Set by playAndSave. The second test reads the activity started from it, so playAndSave must
     * run first.
     */
    private GameActivity game;

    /** Amy plays the chord challenge to its end and saves the recording: the send dialog that then shows. */
    private Dialog playAndSave() throws Exception {
        MusicDetailActivity detail = open(openTopic(logIn("13900000003", "play1234"), "Chord challenge"));
        detail.findViewById(R.id.btnGotoPlay).performClick();
        game = open(nextStarted(detail));
        PlayResultDialog result = playToTheEnd(game, "http://media.app.example/gtp/chords.gtp");
        result.findViewById(R.id.btnSave).performClick();
        // The send dialog appears asynchronously, so this waits for it. Without the wait, the
        // latest dialog could still be the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkSendDialog);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnSend).getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSavedWorkIsKeptThenSentAndToTheTeacher() throws Exception {
        // Marks user 1003 as paid for the after-class service, so the teacher toggle sends instead
        // of offering to buy. It comes before playAndSave, which logs in.
        server.setPaid(1003, true);
        Dialog send = playAndSave();
        assertTrue(FeedHelper.loadAll().get(0).getAudio().endsWith(".mp3"));   // kept as a local work
        // The id is read before sending because the local copy is removed once sent. The same id
        // names the uploaded file and tags the chat message.
        String id = FeedHelper.loadAll().get(0).getId();
        send.findViewById(R.id.btnSentToTeacher).performClick();
        send.findViewById(R.id.btnRight).performClick();
        // The upload finishes asynchronously, so the emptied local list is the signal that sending
        // completed.
        waitFor(() -> FeedHelper.loadAll().isEmpty());   // sent: the local copy dropped
        assertTrue(server.uploaded("works/" + id + ".mp3"));
        // Reads the newest message in the conversation with 1001. The default "" makes a missing
        // "id" attribute fail the equality instead of throwing.
        List<EMMessage> chat = EMClient.getInstance().chatManager().getConversation("1001").getAllMessages();
        assertEquals(id, chat.get(chat.size() - 1).getStringAttribute("id", ""));
    }

    @Test
    public void withoutTheAfterClassServiceTheTeacherToggleOffersToBuy() throws Exception {
        Dialog send = playAndSave();
        send.findViewById(R.id.btnSentToTeacher).performClick();
        // No paid flag is set here, so the toggle starts the purchase activity from the game
        // screen.
        assertEquals(BuyAfterClassActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        // The toggle must not stay selected when the service is missing.
        assertTrue(!send.findViewById(R.id.btnSentToTeacher).isSelected());
    }
}
