/*
 * Robolectric tests of the offline video list under Settings, run against a test server whose
 * video responses can be slowed through videoPieceMillis. startDownload begins a slow download
 * from the video screen and returns the partial file, and offlineList walks to the list and waits
 * for its single row. Each test chains these two and then pauses, resumes, opens or deletes the
 * download. The checks rest on the files under CachFileUtil's paths (the partial file while
 * unfinished, the offline file once complete) and on the Range header the server last received.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.ui.activity.FullScreenVideoActivity;
import me.evtatia.iguitarenterprise.ui.activity.SettingActivity;
import me.evtatia.iguitarenterprise.util.CachFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OffLineVideosTest extends AppTest {
    /**
     * Gives both cache paths for this video and the URL the play screen must receive.
     */
    static final String URL = "http://media.app.example/video/pick.mp4";

    @Before
    public void freshStart() throws Exception {
        forgetLastUser();
        // Downloads left from an earlier test would otherwise show up in the list.
        DownLoadHelper.clear();
    }

    /** Mine → Settings → Offline, once its one download is listed. */
    public static SettingActivity offlineList(ClassroomActivity main) throws Exception {
        main.findViewById(R.id.rbMine).performClick();
        waitFor(() -> main.findViewById(R.id.btnSetting) != null);
        main.findViewById(R.id.btnSetting).performClick();
        // The Intent started from the main screen is opened as the settings screen.
        SettingActivity setting = open(nextStarted(main));
        setting.findViewById(R.id.btnOffLine).performClick();
        waitFor(() -> setting.findViewById(R.id.recycler) != null);
        RecyclerView list = setting.findViewById(R.id.recycler);
        // Returns only once exactly one row is shown.
        waitFor(() -> list.getChildCount() == 1);
        return setting;
    }

    @Test
    public void pausesResumesOpensAndDeletesADownload() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        File part = startDownload(main);
        SettingActivity setting = offlineList(main);
        RecyclerView list = setting.findViewById(R.id.recycler);

        // Pause, then resume from the bytes already on disk.
        list.getChildAt(0).findViewById(R.id.itemPause).performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.itemStart).getVisibility() == View.VISIBLE);
        assertFalse(DownLoadHelper.isLoading());
        // Captured while paused, so it must equal the Range header the resumed request sends.
        String range = "bytes=" + part.length() + "-";
        list.getChildAt(0).findViewById(R.id.itemStart).performClick();
        waitFor(() -> range.equals(server.lastRange("/video/pick.mp4")));
        // The paused download's last read returns meanwhile; it must not stop the resumed one.
        Thread.sleep(600);
        // Full speed lets the resumed download finish within the wait.
        server.videoPieceMillis = 0;
        waitFor(() -> list.getChildAt(0).findViewById(R.id.itemPlayBtn).getVisibility() == View.VISIBLE);
        File offline = new File(CachFileUtil.getVideoPath(URL, true));
        // Once complete, the offline file holds all 256 KiB and the partial file is gone.
        assertEquals(256 * 1024, offline.length());
        assertFalse(part.exists());
        assertEquals("1", ((TextView) setting.findViewById(R.id.tvOffLine)).getText().toString());

        list.getChildAt(0).findViewById(R.id.lyLoad).performClick();
        Intent play = nextStarted(setting);
        // Tapping a finished row starts playback of this video's URL.
        assertEquals(URL, play.getStringExtra("url"));

        setting.findViewById(R.id.btnEdit).performClick();
        View bar = setting.findViewById(R.id.lyManange);   // the rows have a btnSelecte and a btnDelete of their own
        bar.findViewById(R.id.btnSelecte).performClick();
        // The bar's select button marks the row, seen through its own select button.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.btnSelecte).isSelected());
        bar.findViewById(R.id.btnDelete).performClick();
        // The file is gone as soon as the click returns, while the empty view may appear later.
        assertFalse(offline.exists());
        waitFor(() -> setting.findViewById(R.id.iconEmpty).getVisibility() == View.VISIBLE);
        assertEquals("0", ((TextView) setting.findViewById(R.id.tvOffLine)).getText().toString());
    }

    /** Starts downloading the pick video slowly from the main screen, until its first bytes are on disk. */
    private File startDownload(ClassroomActivity main) throws Exception {
        // 500 ms per piece keeps the download running long enough to pause or delete it.
        server.videoPieceMillis = 500;
        FullScreenVideoActivity video = open(openTopic(main, "Holding the pick"));
        withText(video.getWindow().getDecorView(), "下载").performClick();
        File part = new File(CachFileUtil.getVideoPath(URL, false));
        // Waits until some bytes have reached the partial file.
        waitFor(() -> part.length() > 0);
        return part;
    }

    @Test
    public void deletesADownloadWhileItLoads() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        File part = startDownload(main);
        SettingActivity setting = offlineList(main);
        ((RecyclerView) setting.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.btnDelete).performClick();
        Thread.sleep(600);   // the stopped download's last read returns
        // Runs the main-thread work posted once the stopped read returned.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> setting.findViewById(R.id.iconEmpty).getVisibility() == View.VISIBLE);
        // Deleting a running download also removes its partial file.
        assertFalse(part.exists());
    }

    @Test
    public void aPausedDownloadThatAnotherUserFinishedIsListedOnceAsFinished() throws Exception {
        startDownload(logIn("13900000003", "play1234"));
        // Logging in with the second account leaves the first account's download paused.
        ClassroomActivity tom = logIn("13900000002", "play1234");   // Amy's download pauses
        Thread.sleep(600);   // its last read returns
        server.videoPieceMillis = 0;
        FullScreenVideoActivity video = open(openTopic(tom, "Holding the pick"));
        withText(video.getWindow().getDecorView(), "下载").performClick();
        // The second account's download finishes into the shared offline path.
        waitFor(() -> new File(CachFileUtil.getVideoPath(URL, true)).exists());

        // Back as the first account, offlineList waits for exactly one row, so the paused entry
        // and the finished file make a single row, shown as ready to play.
        RecyclerView list = offlineList(logIn("13900000003", "play1234")).findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemPlayBtn).getVisibility());
    }
}
