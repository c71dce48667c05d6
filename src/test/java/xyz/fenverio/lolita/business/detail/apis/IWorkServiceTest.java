/*
 * Calls IWorkService.fetchPhotos through ApiFactory against a MemesServer started from the stub
 * files. The server's address is stored under ApiFactory.KEY_HOST before each test. The callbacks
 * write into got, and fetch pumps the main looper until the call completes.
 */
package xyz.fenverio.lolita.business.detail.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;

import java.io.File;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@RunWith(RobolectricTestRunner.class)
public class IWorkServiceTest {
    private MemesServer server;
    /**
     * Slot 0 holds the success result, slot 1 the failure exception and slot 2 the completion
     * flag. A null slot 2 means the call has not finished.
     */
    private final Object[] got = new Object[3];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl reports the one it chose.
        server = new MemesServer(0, new File("stubs/server")).start();
        // Stores the host before fetch creates the service, so the service sends its requests to
        // this server.
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void fetch(String ids) throws InterruptedException {
        ApiFactory.create(RuntimeEnvironment.getApplication(), IWorkService.class).fetchPhotos(ids,
                new IRpcService.Callback<WorkListBean>() {
                    @Override
                    public void onSuccess(WorkListBean result) {
                        got[0] = result;
                    }

                    @Override
                    public void onFailure(Exception e, WorkListBean data) {
                        got[1] = e;
                    }

                    @Override
                    public void onComplete(boolean success) {
                        got[2] = success;
                    }
                });
        // Waits up to 100 times 50 ms, about five seconds, and idles the main looper so callbacks
        // posted there can run. It stops as soon as onComplete fills slot 2, and on timeout it
        // leaves the slots as they are for the asserts.
        for (int i = 0; i < 100 && got[2] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchPhotosGivesTheWorksWithTheListLlsidInEachPassBack() throws Exception {
        // Two comma-separated ids. The feeds come back in request order, so index 1 is work 5003.
        fetch("5001,5003");
        WorkListBean bean = (WorkListBean) got[0];
        assertEquals(Boolean.TRUE, got[2]);
        assertEquals(2, bean.getFeeds().size());
        Feed video = bean.getFeeds().get(1);
        assertEquals("5003", video.getPhoto().photoId);
        // The photo type is an int, so it is compared with the VIDEO enum's ordinal.
        assertEquals(Feed.Photo.Type.VIDEO.ordinal(), video.getPhoto().type);
        assertEquals("Ann", video.getUser().getName());
        // Each feed's passBack carries the llsid and type of the whole list.
        assertEquals(bean.getLlsid(), video.getPassBack().llsid);
        assertEquals(bean.getType(), video.getPassBack().type);
    }

    @Test
    public void serverErrorReachesOnFailure() throws Exception {
        // For id 77 the stub server answers with an error result. onFailure gets a ServerException
        // carrying that result, onSuccess is never called and onComplete gets false.
        fetch("77");
        assertNull(got[0]);
        assertFalse((Boolean) got[2]);
        assertTrue(got[1] instanceof BizNetLogicRecognize.ServerException);
        assertEquals(3, ((BizNetLogicRecognize.ServerException) got[1]).result);
    }
}
