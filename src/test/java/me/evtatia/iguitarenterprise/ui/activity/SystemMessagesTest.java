/*
 * Creates a like on a work of user 1002 while logged in as user 1003, then logs in as the owner
 * and checks that MessageActivity lists the like and that the liker's avatar opens user 1003.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static me.evtatia.iguitarenterprise.ui.activity.ChatInboxTest.text;
import static org.junit.Assert.assertEquals;

/** System messages (a like on one's work) listed by MessageActivity, opened by its intent; an avatar opens its author. */
public class SystemMessagesTest extends AppTest {
    @Test
    public void aLikeOnTheWorkIsListedAndItsAvatarOpensTheAuthor() throws Exception {
        // A 1000 ms duration with no preparation delay lets the work page prepare its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // the work's audio
        FeedDetailActivity work = WorkToTeacherTest.openWorkOf(logIn("13900000003", "play1234"), 1002);
        waitFor(() -> work.findViewById(R.id.tv_like).isShown());
        work.findViewById(R.id.tv_like).performClick();
        waitFor(() -> true);

        // Logging in again replaces the current user, so the message list opened next belongs to
        // the work's owner.
        ClassroomActivity tom = logIn("13900000002", "play1234");
        MessageActivity messages = open(new Intent(tom, MessageActivity.class));
        RecyclerView list = messages.findViewById(R.id.recycle);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Amy", text(row.findViewById(R.id.nickname)));
        assertEquals("liked your work", text(row.findViewById(R.id.desc)));
        row.findViewById(R.id.avatarImageView).performClick();
        // The avatar click only starts an intent. The uid extra identifies the liker's page
        // without opening it.
        assertEquals("1003", nextStarted(messages).getStringExtra("uid"));
    }
}
