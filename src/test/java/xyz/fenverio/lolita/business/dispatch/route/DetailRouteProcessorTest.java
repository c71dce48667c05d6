/*
 * Runs DetailRouteProcessor for work 5003 against a stub MemesServer. The route helper points the
 * network host at the server, listens for the dispatcher's end event, starts processing on a plain
 * BaseActivity and pumps the main looper until that event arrives. When the server returns the
 * photo, DetailActivity is started with the feed as a string extra. When the photo list is empty,
 * the chain still ends but no screen is started.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Collections;

import memes.server.MemesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class DetailRouteProcessorTest {
    @Test
    public void workLinkFetchesThePhotoOpensItsDetailAndEndsTheChain() throws Exception {
        // Uses the default stub data, in which work 5003 exists.
        BaseActivity activity = route(new MemesServer(0, new File("stubs/server")).start());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("push", detail.getStringExtra("source"));
        // Expects tab id -9997 and source "push", the same values DetailActivity.start gets in the
        // detail tests.
        assertEquals(-9997, detail.getIntExtra("tab_id", 0));
        assertTrue(detail.getStringExtra("feed").contains("5003"));
    }

    @Test
    public void workListWithNoPhotosEndsTheChainWithoutADetail() throws Exception {
        MemesServer server = new MemesServer(0, new File("stubs/server")).start();
        // Replaces the getPhotos handler with a successful reply whose photos array is empty.
        server.route("rest/n/photo/getPhotos", (params, base) -> {
            JsonObject reply = MemesServer.ok();
            reply.add("photos", new JsonArray());
            return reply;
        });
        assertNull(shadowOf(route(server)).getNextStartedActivity());
    }

    /** Routes work 5003 from a new screen against server, checks the chain ended and returns the screen. */
    private static BaseActivity route(MemesServer server) throws Exception {
        // Points ApiFactory at this server before processing starts.
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        boolean[] ended = new boolean[1];
        // The listener is registered before process runs, so an end event published during
        // processing is not missed.
        IEventListener<Object> end = (name, data) -> ended[0] = true;
        EventPublish.register("EVENT_DISPATCHER_END_EVENT", end);
        try {
            new DetailRouteProcessor(Collections.singletonList("5003"), null).process(activity);
            // Waits up to 100 times 50 ms, idling the main looper so that network callbacks and
            // the end event can run.
            for (int i = 0; i < 100 && !ended[0]; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Unregisters the listener and stops the server even when processing throws, so
            // neither carries over into another test.
            EventPublish.unRegister("EVENT_DISPATCHER_END_EVENT", end);
            server.stop();
        }
        // Both tests require the chain to end, whether or not a detail screen was started.
        assertTrue(ended[0]);
        return activity;
    }
}
