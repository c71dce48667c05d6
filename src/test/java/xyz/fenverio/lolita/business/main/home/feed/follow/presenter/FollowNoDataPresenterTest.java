package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowNoDataViewProxy;

/** The follow tab's no-data banner follows the events its lists publish. */
@RunWith(RobolectricTestRunner.class)
public class FollowNoDataPresenterTest {

    public static class Tab extends BaseFragment {
        @Override
        public int getLayoutResId() {
            return R.layout.feed_follow_fragment_layout;
        }

        @Override
        public void initObjects() {
            new FollowNoDataPresenter(new FollowNoDataViewProxy(this, R.id.feed_follow_no_data_tv));
        }
    }

    @Test
    public void bannerShowsWhenTheListIsEmptyAndHidesWhenItIsNot() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Tab tab = new Tab();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View banner = tab.findViewById(R.id.feed_follow_no_data_tv);

        assertEquals(View.GONE, banner.getVisibility());
        EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
        assertEquals(View.VISIBLE, banner.getVisibility());
        EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
        assertEquals(View.GONE, banner.getVisibility());
    }
}
