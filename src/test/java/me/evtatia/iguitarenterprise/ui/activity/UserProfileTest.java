/*
 * Logged in as user 1003, the test opens user 1002's work, follows the author's avatar to
 * UserProfileActivity and waits for the profile to load. The message button must then start
 * ChatActivity with the author's id and nickname.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.view.View;

import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;

import static me.evtatia.iguitarenterprise.ui.activity.WorkDetailTest.text;
import static me.evtatia.iguitarenterprise.ui.activity.WorkToTeacherTest.openWorkOf;
import static org.junit.Assert.assertEquals;

/** A work's author's page (profile) and its message button opening the chat. */
public class UserProfileTest extends AppTest {
    @Test
    public void authorsPageShowsTheProfileAndOpensTheChat() throws Exception {
        // A 3000 ms duration lets the work page prepare its audio before the avatar is used.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        FeedDetailActivity work = openWorkOf(logIn("13900000003", "play1234"), 1002);
        work.findViewById(R.id.imv_avatar).performClick();
        UserProfileActivity tom = open(nextStarted(work));
        // The name is polled for, and the counts are read only after it appears, so they come from
        // the loaded profile rather than the layout defaults.
        waitFor(() -> text(tom.findViewById(R.id.tvName)).equals("Tom"));
        assertEquals("1", text(tom.findViewById(R.id.tvPlayMusicCount)));   // one work
        assertEquals("1", text(tom.findViewById(R.id.tvGradeARecords)));
        tom.findViewById(R.id.btnSendMessage).performClick();
        Intent chat = nextStarted(tom);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("userId"));
        assertEquals("Tom", chat.getStringExtra("nickname"));
        // Opening the chat has no assertion after it; the test fails only if the chat screen
        // throws while starting.
        open(chat);
    }
}
