/*
 * Hosts the local-video pick tab. It inflates its layout, then in initObjects builds two
 * presenters, each paired with a view proxy found by id: a loading presenter on the progress view
 * and a list presenter on the RecyclerView.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoRecyclerViewProxy;

/**
 * 本地视频Fragment
 */
public final class VideoTabFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.video_fragment_layout;
    }

    @Override
    public void initObjects() {
        new VideoLoadingPresenter(new VideoLoadingViewProxy(this, R.id.video_load_progress));
        new VideoRecyclerPresenter(new VideoRecyclerViewProxy(this, R.id.video_recyclerview));
    }
}
