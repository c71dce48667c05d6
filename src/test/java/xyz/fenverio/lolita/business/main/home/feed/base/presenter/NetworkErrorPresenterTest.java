package xyz.fenverio.lolita.business.main.home.feed.base.presenter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;

/** The feed tab's network error view, built from the tab's arguments as the feed fragments build it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorPresenterTest {

    public static class Tab extends BaseFragment {
        @Override
        public int getLayoutResId() {
            return R.layout.feed_hot_fragment_layout;
        }

        @Override
        public void initObjects() {
            new NetworkErrorPresenter(new NetworkErrorViewProxy(this, R.id.feed_network_error_root),
                    getArguments());
        }
    }

    @Test
    public void errorOfItsTabShowsTheViewRetryAsksItsTabToRefreshFineHidesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Tab tab = new Tab();
        Bundle args = new Bundle();
        args.putInt("HOME_FEED_TAB_ID", 7);
        tab.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View error = tab.findViewById(R.id.feed_network_error_root);
        List<String> refreshes = new ArrayList<>();
        IEventListener<Object> refresh = (name, data) -> refreshes.add(name);
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH7", refresh);

        EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR8");
        assertEquals(View.GONE, error.getVisibility());
        EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR7");
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.network_error_retry_btn).performClick();
        assertEquals(List.of("EVENT_REQUEST_FEED_REFRESH7"), refreshes);
        EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE7");
        assertEquals(View.GONE, error.getVisibility());
        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH7", refresh);
    }
}
