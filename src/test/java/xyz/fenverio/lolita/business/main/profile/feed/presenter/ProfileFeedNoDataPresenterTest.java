package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedNoDataViewProxy;

@RunWith(RobolectricTestRunner.class)
public class ProfileFeedNoDataPresenterTest {
  private static final int EMPTY_ID = 0x7f0affff;

  /** Builds the pair only as locals, as the profile screens do. */
  public static class HostFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      FrameLayout root = new FrameLayout(inflater.getContext());
      View empty = new View(inflater.getContext());
      empty.setId(EMPTY_ID);
      root.addView(empty);
      return root;
    }

    @Override
    public void initObjects() {
      new ProfileFeedNoDataPresenter(new ProfileFeedNoDataViewProxy(this, EMPTY_ID));
    }
  }

  @Test
  public void hostedPresenterFollowsEventsUntilItsFragmentGoes() {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    HostFragment fragment = new HostFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    View empty = fragment.findViewById(EMPTY_ID);
    assertEquals(View.VISIBLE, empty.getVisibility());

    EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
    assertEquals(View.INVISIBLE, empty.getVisibility());
    EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_VISIBLE");
    assertEquals(View.VISIBLE, empty.getVisibility());

    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
    assertEquals(View.VISIBLE, empty.getVisibility());
  }
}
