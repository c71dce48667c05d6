/*
 * Calls UploadService directly, with no screens, against a stub server, and records in order the
 * upload events delivered through EventPublish. setUp adds the common-parameter interceptor,
 * clears the client cached in ApiFactory so the next one is built after that, sets uid 1001 and
 * registers one listener for all four event keys. tearDown undoes the registration and the uid
 * before stopping the server. The photo test checks event order, the stored work and the album
 * copy; the video test checks that a missing editor fails at once and leaves the service free.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {
    /**
     * The four event keys listened for; the tests check their order of arrival.
     */
    private static final String[] EVENTS = {"EVENT_UPLOAD_FILE_BEGIN", "EVENT_UPLOAD_FILE_SUCCESS",
            "EVENT_UPLOAD_FILE_FAILURE", "EVENT_UPLOAD_FILE_REFUSE"};
    private MemesServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Records the key, then returns false in every case: add returns true and the && with false
     * always yields false.
     */
    private final IEventListener<Object> listener = (key, data) -> events.add(key) && false;

    @Before
    public void setUp() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        // As BizApplication does: the common parameters (the signed-in "uid") go with every call.
        AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetCommonParamInterceptor());
        // The static client is set to null by reflection so that ApiFactory builds a new one after
        // the interceptor is added.
        Field client = ApiFactory.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, null);
        // The server records this uid as the work's author, checked below as "1001".
        BizNetCommonParamInterceptor.PARAMS.put("uid", "1001");
        for (String event : EVENTS) {
            EventPublish.register(event, listener);
        }
    }

    @After
    public void tearDown() {
        for (String event : EVENTS) {
            EventPublish.unRegister(event, listener);
        }
        BizNetCommonParamInterceptor.PARAMS.remove("uid");
        server.stop();
    }

    @Test
    public void photoGoesToTheServerFirstInTheWorksAndIntoTheAlbum() throws Exception {
        // With album saving on, the photo is also copied to Pictures/memes under its file name.
        UploadSavePresenter.setSaveToAlbum(true);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        Files.copy(new File("stubs/server/media/cat.png").toPath(), photo.toPath());

        UploadService.start(RuntimeEnvironment.getApplication(), photo.getPath(), "Fresh meme", true);
        // The second start comes while the first is running, so it is refused and only the first
        // caption reaches the server.
        UploadService.start(RuntimeEnvironment.getApplication(), photo.getPath(), "Twice", true);
        assertTrue(UploadService.isUploading());
        // Waits up to 100 rounds of 50 ms for three events, idling the main looper so that
        // callbacks from the upload thread run.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The refusal of the second start comes before the first upload's success, since it is
        // raised while the upload is still running.
        assertEquals(Arrays.asList("EVENT_UPLOAD_FILE_BEGIN", "EVENT_UPLOAD_FILE_REFUSE",
                "EVENT_UPLOAD_FILE_SUCCESS"), events);
        JsonObject work = server.state.getAsJsonArray("works").get(0).getAsJsonObject();
        assertEquals("1001", work.get("author").getAsString());
        assertEquals("Fresh meme", work.get("caption").getAsString());
        // A photo work has type 0.
        assertEquals(0, work.get("type").getAsInt());
        // The media key of the work must name a file the server received.
        assertTrue(server.uploads.containsKey(work.get("media").getAsString()));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "memes/edited.png").isFile());
        // Only videos are kept in the upload cache.
        assertEquals(0, UploadCache.getCachedUploadCount());
    }

    @Test
    public void aVideoWithoutItsEditorFailsAndFreesTheService() throws Exception {
        // With no editor controller in CacheStorage, a video upload has nothing to export from.
        CacheStorage.remove("CACHE_EDIT_SDK_CONTROLLER");
        UploadService.start(RuntimeEnvironment.getApplication(), "/missing/cover.jpg", "clip", false);
        // No waiting is needed: both events are already delivered when start returns.
        assertEquals(Arrays.asList("EVENT_UPLOAD_FILE_BEGIN", "EVENT_UPLOAD_FILE_FAILURE"), events);
        // After the failure the service is neither uploading nor holding a pending task, so a new
        // upload can start.
        assertFalse(UploadService.isUploading() || UploadService.hasPendingTask());
    }
}
