/*
 * Presenter that shows or hides the download tab's empty-state view in response to two
 * EventPublish categories. ProfileDownloadRecyclerPresenter publishes them after each list load.
 * The view starts visible in onCreate, so it stays shown until a load reports items. The listener
 * is registered only between onCreate and onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.download.presenter;

import android.util.Log;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadNoDataViewProxy;

public class ProfileDownloadNoDataPresenter extends BasePresenter<ProfileDownloadNoDataViewProxy>
        implements IEventListener {

    public ProfileDownloadNoDataPresenter(ProfileDownloadNoDataViewProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.setVisible(true);
        EventPublish.register("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE", this);
        EventPublish.register("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE", this);
        EventPublish.unRegister("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE", this);
    }

    @Override
    public boolean onEvent(String event, Object data) {
        Log.d("ProfileFeedNoDataPresen", "onEvent() called with: category = [" + event + "], parameter = [" + data + "]");
        // Unknown categories are ignored, and the method returns true for every category,
        // including the ones it does not handle.
        switch(event) {
            case "EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE":
                mView.setVisible(true);
                break;
            case "EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE":
                mView.setVisible(false);
                break;
                default:
                    break;
        }
        return true;
    }
}
