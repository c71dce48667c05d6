package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.KwaiRpc;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;

@RunWith(RobolectricTestRunner.class)
public class IFeedServiceTest {
    private MemesServer server;
    private IFeedService service;

    @Before
    public void setUp() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        // The signed-in user goes with every call as "uid", as the app's common-parameter
        // interceptor sends it.
        service = KwaiRpc.create(IFeedService.class, server.baseUrl(), new OkHttpClient.Builder()
                .addInterceptor(new BizNetCommonParamInterceptor()).build());
    }

    @After
    public void tearDown() {
        BizNetCommonParamInterceptor.PARAMS.remove("uid");
        server.stop();
    }

    private FeedListBean await(java.util.function.Consumer<IRpcService.Callback<FeedListBean>> call) throws Exception {
        FeedListBean[] out = new FeedListBean[1];
        boolean[] done = new boolean[1];
        call.accept(new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onSuccess(FeedListBean data) {
                out[0] = data;
            }

            @Override
            public void onFailure(Exception e, FeedListBean data) {
                throw new AssertionError(e);
            }

            @Override
            public void onComplete(boolean success) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return out[0];
    }

    private static List<String> ids(List<Feed> feeds) {
        List<String> ids = new ArrayList<>();
        for (Feed feed : feeds) {
            ids.add(feed.getPhoto().photoId);
        }
        return ids;
    }

    @Test
    public void hotFeedAnswersTheNextBatchOfTheTabOnEveryCall() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tab_id", 1);

        FeedListBean first = await(cb -> service.fetchHot(params, cb));
        FeedListBean next = await(cb -> service.fetchHot(params, cb));

        assertEquals(List.of("5001", "5002"), ids(first.getFeeds()));
        assertEquals("2", first.getPcursor());
        assertEquals(List.of("5003", "5001"), ids(next.getFeeds()));
        assertEquals(2, next.getFeeds().get(1).getCount().likeCount);
        // Each batch's llsid (a number, as the cover listeners read it) is in its works' pass-back.
        assertEquals(Long.valueOf(next.getLlsid()), Long.valueOf(next.getFeeds().get(1).getPassBack().llsid));
    }

    @Test
    public void followTabOfAUserFollowingNobodyRecommendsUsersWithTheirWorks() throws Exception {
        BizNetCommonParamInterceptor.PARAMS.put("uid", "1003");

        FeedListBean page = await(cb -> service.fetchFollow("", cb));

        assertTrue(page.getFeeds().isEmpty());
        List<String> users = new ArrayList<>();
        for (UserFeed userFeed : page.getUserFeeds()) {
            users.add(userFeed.getUser().getId() + ":" + ids(userFeed.getFeeds()));
        }
        assertEquals(List.of("1001:[5003]", "1002:[5001]"), users);
    }
}
