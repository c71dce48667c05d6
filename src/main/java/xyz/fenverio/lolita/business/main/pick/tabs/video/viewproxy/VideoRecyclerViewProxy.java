/*
 * Sets up the video list on a KwaiRecyclerView. initObjects builds the adapter, passing it the
 * presenter and the view's right-to-left flag, and creates a three-column grid layout manager.
 * initData then attaches both to the view and tunes scroll and fling speed. initData uses the
 * objects made in initObjects, so that order must hold.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.video.adapter.VideoRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;

/**
 * 视频列表的ViewProxy
 */
public class VideoRecyclerViewProxy extends ViewProxy<VideoRecyclerPresenter, KwaiRecyclerView> {
  public VideoRecyclerAdapter mRecyclerAdapter;
  private KwaiGridLayoutManager mGridLayoutManager;

  public VideoRecyclerViewProxy(BaseFragment fragment, int fragmentLayout) {
    super(fragment, fragmentLayout);
  }

  @Override public void initObjects() {
    mRecyclerAdapter = new VideoRecyclerAdapter(mPresenter);
    // The RTL flag is read from mView, so the recycler view must already be bound when initObjects
    // runs.
    mRecyclerAdapter.isRtl = RtlUtil.isRtl(mView);
    mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
  }

  @Override public void initData() {
    mView.setAdapter(mRecyclerAdapter);
    // Scroll and fling rates are scaled separately: one on the layout manager, the other on the
    // recycler view itself.
    mGridLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.setLayoutManager(mGridLayoutManager);
  }
}
