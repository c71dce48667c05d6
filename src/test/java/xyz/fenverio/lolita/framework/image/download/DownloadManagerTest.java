/*
 * Checks the download manager end to end on the JVM. A feed whose video url is a temporary local
 * file becomes a DownloadTask with guest parameters and is enqueued. The test polls task.state
 * while draining the main looper, then compares the saved bytes, the target folder, the finished
 * list and the tracer events logged meanwhile. A second case has no url and must end in Failure.
 */
package xyz.fenverio.lolita.framework.image.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.kwai.event.KwaiEvent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void enqueuedVideoLandsOnDiskAndTracerLogsStartAndSuccessOnly() throws Exception {
        File source = File.createTempFile("clip", ".mp4");
        // Fills 20000 bytes with the repeating pattern 0..255, since the byte cast wraps at 256. A
        // truncated or reordered copy therefore fails the byte comparison.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(source.toPath(), bytes);
        Feed feed = new Gson().fromJson("{\"photo\":{\"photo_id\":\"p9\",\"type\":2,\"url\":\""
                + source.toURI() + "\"},\"user\":{\"user_id\":\"42\"}}", Feed.class);
        DownloadTask task = DownloadTask.fromFeed(feed, DownloadTaskFactory.guestParams());

        // The size of the shared event log before enqueueing marks where this download's events
        // begin.
        int logged = KwaiEvent.getIns().getLogged().size();
        DownloadManager.enqueue(task);
        // Polls for up to 200 rounds of 10 ms, about two seconds, running posted main-thread work
        // each round, and stops early on Success.
        for (int i = 0; i < 200 && task.state != DownloadState.Success; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain after Success, so work posted after the state change has also run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DownloadState.Success, task.state);
        assertArrayEquals(bytes, Files.readAllBytes(task.file.toPath()));
        assertEquals(new File(AppConfig.application.getExternalFilesDir(null), "download"),
                task.file.getParentFile());
        assertTrue(DownloadManager.getFinishedList().contains(task));
        List<Object> statuses = new ArrayList<>();
        List<Map<String, Object>> events = KwaiEvent.getIns().getLogged();
        // Only events whose kind is "task" are kept. The expected statuses are exactly 1 then 7,
        // so any extra task event between start and success fails the test.
        for (Map<String, Object> event : events.subList(logged, events.size())) {
            if ("task".equals(event.get("kind"))) {
                statuses.add(event.get("status"));
            }
        }
        assertEquals(List.of(1, 7), statuses);
    }

    @Test
    public void workWithoutAnAddressFailsInsteadOfStayingDownloading() throws Exception {
        // The photo has no "url" field, so the task has no address to fetch.
        Feed feed = new Gson().fromJson("{\"photo\":{\"photo_id\":\"p8\",\"type\":2},"
                + "\"user\":{\"user_id\":\"42\"}}", Feed.class);
        DownloadTask task = DownloadTask.fromFeed(feed, DownloadTaskFactory.guestParams());

        DownloadManager.enqueue(task);
        // Polls for the same two seconds, waiting for Failure. A task left downloading keeps
        // another state and fails the assertion below.
        for (int i = 0; i < 200 && task.state != DownloadState.Failure; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(DownloadState.Failure, task.state);
    }
}
