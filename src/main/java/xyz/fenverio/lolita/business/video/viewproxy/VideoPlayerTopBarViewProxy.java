/* The full-screen player's top bar: its back arrow goes back. */
package xyz.fenverio.lolita.business.video.viewproxy;

import android.app.Activity;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.video.presenter.VideoPlayerTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.adapter.TopBarTextAdapter;

public class VideoPlayerTopBarViewProxy extends ViewProxy<VideoPlayerTopBarPresenter, TopBarView> {

    public VideoPlayerTopBarViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void setListener() {
        // The cast needs getContext to be an Activity; any other context throws ClassCastException
        // here.
        mView.setAdapter(new TopBarTextAdapter((Activity) getContext()));
        // The start button goes through onBackPressed rather than finish. This lets
        // VideoPlayerActivity's override first set the result with the feed, position and tab id.
        mView.setOnStartClickListener(v -> ((Activity) getContext()).onBackPressed());
    }
}
