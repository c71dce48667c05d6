/*
 * Hosts the crop-time editing screen. It supplies the layout, and when its objects are initialized
 * it builds three presenter and view-proxy pairs, one each for the top bar, the selected-duration
 * display and the frame selector, with each proxy bound to a view id in that layout.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.FrameSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.SelectedDurationPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeTopBarViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.FrameSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.SelectedDurationViewProxy;

/**
 * @desc :裁剪的主Fragment是一堆View符的集合
 */
public class CropTimeFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_video_crop_time_layout;
  }

  @Override
  public void initObjects() {
    // The presenters are created after the base initialization. The top bar proxy is handed to
    // CropTimeBottomBarPresenter, which runs the confirm-crop flow.
    super.initObjects();

    //TopBar
    new CropTimeBottomBarPresenter(new CropTimeTopBarViewProxy(this,
        R.id.edit_video_crop_time_topbar));

    //SelectedDuration
    new SelectedDurationPresenter(new SelectedDurationViewProxy(this,
        R.id.edit_video_crop_time_selected_durations));

    //FrameSelector
    new FrameSelectorPresenter(new FrameSelectorViewProxy(this,
        R.id.edit_video_crop_time_frame_root));
  }
}
