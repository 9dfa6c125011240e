/*
 * Follows one full-screen video session for a logged-in user. The video first streams from its
 * URL, shows the controller once prepared, and reacts to vertical swipes: brightness on the left
 * half, volume on the right. The controller's download button then fetches the file into the
 * offline location, and a second opening of the same intent plays the local file instead of the
 * URL. The offline list is finally checked for the size it recorded.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.ui.fragment.OffLineVideosTest;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.widget.CustomVideoView;
import me.evtatia.widget.VideoControllerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullScreenVideoTest extends AppTest {
    /**
     * The stream address of the topic's video; CachFileUtil also derives the offline and
     * non-offline file paths from it.
     */
    static final String URL = "http://media.app.example/video/pick.mp4";

    @Before
    public void freshStart() throws Exception {
        // Forgetting the last user and clearing the download records keeps an earlier test's
        // finished download from making the first opening play offline.
        forgetLastUser();
        DownLoadHelper.clear();
    }

    @Test
    public void streamsWithGesturesThenDownloadsAndPlaysTheOfflineCopy() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        Intent intent = openTopic(main, "Holding the pick");
        FullScreenVideoActivity video = open(intent);
        CustomVideoView view = video.findViewById(R.id.video_view);
        assertEquals(URL, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // The shadow never prepares media by itself, so the prepared callback is fired by hand;
        // only after it does the spinner hide and the controller show.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, video.findViewById(R.id.rotateLoading).getVisibility());
        // The controller is found by its type anywhere under the video view's parent.
        VideoControllerView controller = (VideoControllerView) find((ViewGroup) view.getParent(), v -> v instanceof VideoControllerView);
        assertTrue(controller.isShowing());
        // Muted at start: a tip asks for more volume.
        assertEquals("调大音量才能听到声音", ShadowToast.getTextOfLatestToast());

        // Swiping up on the left half brightens the window, on the right half raises the volume.
        TextView cursor = video.findViewById(R.id.tv_cursor);
        swipeUp(view, 10);
        assertTrue(video.getWindow().getAttributes().screenBrightness > 0);
        assertTrue(cursor.getText().toString().startsWith("亮度调节"));
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 5 first, so one upward swipe on the right half must raise it by
        // exactly one step, to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Ten pixels in from the right edge of the screen places the touch on the right half.
        swipeUp(view, view.getResources().getDisplayMetrics().widthPixels - 10);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量调节: 6", cursor.getText().toString());

        TextView download = (TextView) withText(controller, "下载");
        download.performClick();
        assertEquals("下载中", download.getText().toString());
        // The label moves from the in-progress text to the finished text when the download
        // completes, so the test waits for the second one.
        waitFor(() -> "已下载".equals(download.getText().toString()));
        // The path given for true holds the finished copy of 256 KB, and the path given for false
        // must no longer exist once the download is done.
        File offline = new File(CachFileUtil.getVideoPath(URL, true));
        assertEquals(256 * 1024, offline.length());
        assertFalse(new File(CachFileUtil.getVideoPath(URL, false)).exists());

        // Opening the same intent again must now choose the local file over the URL.
        FullScreenVideoActivity again = open(intent);
        assertEquals(Uri.fromFile(offline).toString(), shadowOf((CustomVideoView) again.findViewById(R.id.video_view)).getVideoURIString());

        // The download ended before its first progress report (a second in): the offline list still has its size.
        RecyclerView list = OffLineVideosTest.offlineList(main).findViewById(R.id.recycler);
        assertEquals("255KB", ((TextView) list.getChildAt(0).findViewById(R.id.itemLoadInfo)).getText().toString());
    }

    /**
     * Sends a down, a single move and an up at the same x, from 80% to 20% of the screen height,
     * all with event time zero. The gesture is therefore a long upward swipe, and x alone decides
     * which half of the screen it falls on.
     */
    private static void swipeUp(View view, float x) {
        int h = view.getResources().getDisplayMetrics().heightPixels;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, h * 0.2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
    }

    /**
     * Searches depth first and returns the first view that matches, with children checked in index
     * order; it returns null if nothing matches. Each child is tested before its descendants, so a
     * matching ViewGroup is returned without looking inside it.
     */
    private static View find(ViewGroup group, java.util.function.Predicate<View> p) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = p.test(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, p) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
