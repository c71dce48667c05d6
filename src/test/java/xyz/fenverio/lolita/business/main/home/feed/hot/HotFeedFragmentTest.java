/*
 * Opens the hot tab against a stub server started for each test and checks paging: the first page,
 * then what scrolling to the end appends. The tab is hosted in a plain FragmentActivity as pager
 * index 0, tab id 1. It is marked selected by a sticky event published before the tab is added.
 * idle() waits a fixed second rather than for a condition, so a slow load shows up as missing
 * items in the assertions.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;


import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class HotFeedFragmentTest {
    private MemesServer server;

    @Before
    public void setUp() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        // 100 rounds of a 10 ms sleep, each followed by a main-looper drain.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> ids(HotFeedAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (Object feed : adapter.getInnerItemDataList()) {
            ids.add(((Feed) feed).getPhoto().photoId);
        }
        return ids;
    }

    @Test
    public void selectedTabShowsTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotFeedFragment tab = new HotFeedFragment();
        Bundle args = new Bundle();
        args.putInt("HOME_FEED_FRAGMENT_INDEX", 0);
        args.putInt("HOME_FEED_TAB_ID", 1);
        args.putString("HOME_FEED_TAG_NAME", "Hot");
        tab.setArguments(args);
        EventPublish.publishStick("EVENT_ON_FEED_PAGER_SELECTED0");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        KwaiRecyclerView list = tab.findViewById(R.id.feed_hot_recycler_view);
        HotFeedAdapter adapter = (HotFeedAdapter) list.getAdapter();
        assertEquals(List.of("5001", "5002"), ids(adapter));

        // Scrolling far past the end reaches the last row, which triggers loading of the next
        // page.
        list.scrollBy(0, 10000);
        idle();
        // The next page is appended as it arrives: 5001 comes again and stays as a second entry.
        assertEquals(List.of("5001", "5002", "5003", "5001"), ids(adapter));
    }
}
