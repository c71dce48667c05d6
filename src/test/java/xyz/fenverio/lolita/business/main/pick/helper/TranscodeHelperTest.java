/*
 * Exercises TranscodeHelper.loadEncodeConfig against a local stub server, which each test starts
 * on a free port and makes the API host by storing its base URL under ApiFactory.KEY_HOST. The
 * load helper drives one call to completion by sleeping and draining the main looper, and collects
 * results through the callback. The tests check that a first load fetches from the server and
 * persists under "export_config" in "encode_config" storage, that a later load answers from that
 * cache while a refresh rewrites it, and that an unreadable cache fails at once.
 */
package xyz.fenverio.lolita.business.main.pick.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class TranscodeHelperTest {
    private MemesServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port, so its address is only known from baseUrl()
        // after start.
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<EncodeConfig> load() throws InterruptedException {
        List<EncodeConfig> got = new ArrayList<>();
        // A one-element array because the anonymous callback can only capture effectively final
        // locals, yet must flip the flag.
        boolean[] done = new boolean[1];
        TranscodeHelper.loadEncodeConfig(RuntimeEnvironment.getApplication(),
                new IRpcService.CallbackAdapter<EncodeConfig>() {
                    @Override
                    public void onSuccess(EncodeConfig result) {
                        got.add(result);
                    }

                    @Override
                    public void onComplete(boolean success) {
                        done[0] = true;
                    }
                });
        // Polls at most 100 times 50 ms, about five seconds. It also waits on
        // TranscodeHelper.fetching because a cached answer can complete before the background
        // refresh has written storage; idling the main looper runs callbacks posted to it.
        for (int i = 0; i < 100 && (!done[0] || TranscodeHelper.fetching); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void encodeConfigComesFromTheServerThenFromTheCacheWhileRefreshing() throws Exception {
        List<EncodeConfig> first = load();
        assertEquals(1, first.size());
        assertEquals(720, first.get(0).getImportParams().getWidth());
        assertEquals("veryfast", first.get(0).getImportParams().getX264Preset());
        assertTrue(StorageManager.getStorage("encode_config").contains("export_config"));

        // Changing the server's width from 720 to 540 shows which source the next load used: the
        // callback still gets 720 from the cache, while the stored JSON picks up 540 from the
        // refresh.
        server.state.getAsJsonObject("encodeConfig").getAsJsonObject("importParams")
                .addProperty("width", 540);
        List<EncodeConfig> cached = load();
        assertEquals(720, cached.get(0).getImportParams().getWidth());
        assertTrue(StorageManager.getStorage("encode_config").getString("export_config")
                .contains("540"));
    }

    @Test
    public void aSecondLoadWhileTheFirstIsFetchingAlsoGetsTheConfig() throws Exception {
        List<EncodeConfig> got = new ArrayList<>();
        IRpcService.CallbackAdapter<EncodeConfig> callback = new IRpcService.CallbackAdapter<EncodeConfig>() {
            @Override
            public void onSuccess(EncodeConfig result) {
                got.add(result);
            }
        };
        TranscodeHelper.loadEncodeConfig(RuntimeEnvironment.getApplication(), callback);
        // Issued while the first request is still in flight, so both calls must be answered.
        TranscodeHelper.loadEncodeConfig(RuntimeEnvironment.getApplication(), callback);
        for (int i = 0; i < 100 && got.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.size());
    }

    @Test
    public void anUnreadableCachedConfigFailsAndCompletes() {
        StorageManager.getStorage("encode_config").putString("export_config", "not a config");
        boolean[] completed = new boolean[1];
        TranscodeHelper.loadEncodeConfig(RuntimeEnvironment.getApplication(),
                new IRpcService.CallbackAdapter<EncodeConfig>() {
                    @Override
                    public void onComplete(boolean success) {
                        // True only when onComplete reports failure.
                        completed[0] = !success;
                    }
                });
        // Checked without waiting or idling the looper, so the failure must be reported
        // synchronously inside loadEncodeConfig, with the bad entry already removed.
        assertTrue(completed[0]);
        assertTrue(!StorageManager.getStorage("encode_config").contains("export_config"));
    }
}
