package xyz.fenverio.lolita.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kwai.android.image.KwaiImageView;

import java.io.File;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.topbar.CommentAdapter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private MemesServer server;

    @Before
    public void startServer() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        for (int i = 0; i < 23; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "t" + i);
            c.addProperty("photo_id", "5001");
            c.addProperty("author", "1002");
            c.addProperty("content", "comment " + i);
            c.addProperty("timestamp", i);
            c.add("likes", new JsonArray());
            server.state.getAsJsonArray("comments").add(c);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensImageWorkAndPagesCommentsUntilNoMore() throws Exception {
        Feed feed = new Gson().fromJson(server.feedJson(server.find("works", "5001"), null, server.baseUrl()), Feed.class);
        DetailActivity.start(RuntimeEnvironment.getApplication(), 0, feed, "push");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.detail_header_item) instanceof KwaiImageView);

        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        waitFor(() -> adapter.getInnerItemDataList().size() >= 20);
        assertEquals(20, adapter.getInnerItemDataList().size());
        assertEquals("comment 22", adapter.getInnerItemDataList().get(0).content);
        assertTrue(adapter.getFooterDataList().get(0).first == false);
    }
}
