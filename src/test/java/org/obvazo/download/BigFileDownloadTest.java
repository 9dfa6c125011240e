/*
 * Runs BigFileDownloadTask and BigFileSliceDownloadTask against a MockWebServer. A full download
 * writes the file and reports one completion event, and a 404 reports one IO error and leaves no
 * file. A slice download sends a Range starting at the file's current length and completes it.
 * runInThread registers listeners that append to a shared event list, runs the task on a
 * DownloadThread and joins it.
 */
package org.obvazo.download;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.obvazo.event.Event;
import org.obvazo.event.IOErrorEvent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BigFileDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MockWebServer server;
    /**
     * Holds 70000 bytes, filled in setUp from a Random seeded with 1, so every run uses the same
     * bytes.
     */
    private final byte[] content = new byte[70000];
    /**
     * Filled from the download thread and read only after the join.
     */
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(content);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Listeners are added before start so no event is missed. The 10000 ms join limit lets a hung
     * task fail the assertions instead of blocking the run.
     */
    private void runInThread(AbsDownloadTask task, String... types) throws InterruptedException {
        for (String type : types) {
            task.AddEventListener(type, e -> events.add((Event) e));
        }
        DownloadThread dt = new DownloadThread(task);
        dt.start();
        dt.join(10000);
    }

    @Test
    public void bigFileIsStoredAndReported() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        String url = server.url("/audio/song.mp3").toString();
        // The "mp3" subfolder does not exist beforehand, and the assertions show the file is still
        // written there.
        File store = new File(tmp.getRoot(), "mp3/song.mp3");

        runInThread(new BigFileDownloadTask(url, store.getPath()),
                BigFileDownloadEvent.BIG_FILE_DOWNLOAD_COMPLETE, IOErrorEvent.IO_ERROR);

        // Exactly one event means completion only, with no IO error alongside it.
        assertEquals(1, events.size());
        BigFileDownloadEvent evt = (BigFileDownloadEvent) events.get(0);
        assertEquals(url, evt.SourceUrl);
        assertEquals(store.getPath(), evt.StorePath);
        assertEquals(content.length, evt.FileLength);
        assertArrayEquals(content, Files.readAllBytes(store.toPath()));
    }

    @Test
    public void refusedBigFileReportsIoErrorAndLeavesNoFile() throws Exception {
        // The server refuses the request with 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        File store = new File(tmp.getRoot(), "missing.mp3");

        runInThread(new BigFileDownloadTask(server.url("/missing.mp3").toString(), store.getPath()),
                BigFileDownloadEvent.BIG_FILE_DOWNLOAD_COMPLETE, IOErrorEvent.IO_ERROR);

        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof IOErrorEvent);
        assertFalse(store.exists());
    }

    @Test
    public void sliceDownloadResumesWithRange() throws Exception {
        // 5000 bytes are already on disk, so the server returns only the remaining 65000 bytes
        // with status 206.
        int have = 5000;
        File store = tmp.newFile("video.mp4");
        Files.write(store.toPath(), Arrays.copyOf(content, have));
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(Arrays.copyOfRange(content, have, content.length))));

        runInThread(new BigFileSliceDownloadTask(server.url("/video.mp4").toString(), store.getPath()),
                BigFileSliceDownloadEvent.BIG_FILE_SLICE_DOWNLOAD_COMPLETE);

        RecordedRequest recorded = server.takeRequest();
        // The Range header starts at the existing length and is open-ended.
        assertEquals("bytes=5000-", recorded.getHeader("Range"));
        assertArrayEquals(content, Files.readAllBytes(store.toPath()));
        // Several slice events may arrive, and the last one reports completion with percent 1.
        BigFileSliceDownloadEvent last = (BigFileSliceDownloadEvent) events.get(events.size() - 1);
        assertTrue(last.isSuccess);
        assertTrue(last.isFileDownloadComplete);
        assertEquals(content.length, last.FileLength);
        assertEquals(1f, last.percent, 0.0001f);
    }
}
