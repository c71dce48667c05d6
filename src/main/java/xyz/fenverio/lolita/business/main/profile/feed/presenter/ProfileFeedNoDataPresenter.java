/*
 * Shows or hides the profile feed's empty-state view in response to two events, which the delete
 * callback publishes after removing a feed. The view starts visible. Registering in onCreate and
 * unregistering in onDestroy limits event delivery to the presenter's lifetime.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.util.Log;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedNoDataViewProxy;

public class ProfileFeedNoDataPresenter extends BasePresenter<ProfileFeedNoDataViewProxy> implements IEventListener {

    public ProfileFeedNoDataPresenter(ProfileFeedNoDataViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view stays visible until a GONE event arrives.
        mView.setVisible(true);
        EventPublish.register("EVENT_PROFILE_FEED_NO_DATA_VISIBLE", this);
        EventPublish.register("EVENT_PROFILE_FEED_NO_DATA_GONE", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both event names so that the destroyed presenter no longer receives events.
        EventPublish.unRegister("EVENT_PROFILE_FEED_NO_DATA_VISIBLE", this);
        EventPublish.unRegister("EVENT_PROFILE_FEED_NO_DATA_GONE", this);
    }

    @Override
    public boolean onEvent(String event, Object data) {
        Log.d("ProfileFeedNoDataPresen", "onEvent() called with: category = [" + event + "], parameter = [" + data + "]");
        switch (event) {
            case "EVENT_PROFILE_FEED_NO_DATA_VISIBLE":
                mView.setVisible(true);
                break;
            case "EVENT_PROFILE_FEED_NO_DATA_GONE":
                mView.setVisible(false);
                break;
            default:
                break;
        }
        // Returns true for every event name, including names that neither case handles.
        return true;
    }
}
