/*
 * Manages a three-tab bottom bar for album, library and video, where each tab has a button, a
 * label and an indicator. findViews looks up the views, initData sets the label typeface and
 * setListener wires the buttons, so views must be found before the other two steps run. Selecting
 * album or library sets mCurrentTab, recolours the labels and shows only that tab's indicator. It
 * then asks the presenter to switch, publishes a tab-changed event and logs a click. Repeating the
 * current tab does nothing. The video button only asks the presenter to restore the current tab.
 */
package xyz.fenverio.lolita.business.main.pick.viewproxy;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.business.main.pick.presenter.PickBottomBarPresenter;
import xyz.fenverio.lolita.framework.data.Font;

/**
 * 底部聚合bar UI ViewProxy
 */
public class PickBottomBarViewProxy extends ViewProxy<PickBottomBarPresenter, TopBarView> {
  /**
   * ARGB colours for the chosen label and for the other two labels.
   */
  public static final int selectedColor = Color.parseColor("#FF121212");
  public static final int unselectedColor = Color.parseColor("#FF9E9E9E");

  public enum PickBottomTab {
    ALBUM, LIBRARY, VIDEO, UNKNOW
  }

  /**
   * Starts as UNKNOW, so the first click on album or library always passes the repeat check.
   */
  public PickBottomTab mCurrentTab = PickBottomTab.UNKNOW;
  private ViewGroup mAlbumBtn;
  private ViewGroup mLibraryBtn;
  private ViewGroup mVideoBtn;

  public TextView mAlbumTv;
  public TextView mLibraryTv;
  public TextView mVideoTv;

  public View mAlbumIndicator;
  public View mLibraryIndicator;
  public View mVideoIndicator;

  public PickBottomBarViewProxy(BaseActivity activity, int fragmentLayout) {
    super(activity, fragmentLayout);
  }

  @Override public void findViews() {
    mAlbumBtn = (ViewGroup) findViewById(R.id.pick_bottom_album_btn);
    mLibraryBtn = (ViewGroup) findViewById(R.id.pick_bottom_library_btn);
    mVideoBtn = (ViewGroup) findViewById(R.id.pick_bottom_video_btn);

    mAlbumTv = (TextView) findViewById(R.id.pick_bottom_album_tv);
    mLibraryTv = (TextView) findViewById(R.id.pick_bottom_library_tv);
    mVideoTv = (TextView) findViewById(R.id.pick_bottom_video_tv);

    mAlbumIndicator = findViewById(R.id.pick_bottom_album_indicator);
    mLibraryIndicator = findViewById(R.id.pick_bottom_library_indicator);
    mVideoIndicator = findViewById(R.id.pick_bottom_video_indicator);
  }

  @Override public void initData() {
    mAlbumTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    mLibraryTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    mVideoTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
  }

  private void selectAlbumTab(View v) {
    PickBottomBarPresenter presenter = mPresenter;
    // The check and all updates go through presenter.mView, so they act on whichever proxy the
    // presenter holds.
    if (presenter.mView.mCurrentTab != PickBottomTab.ALBUM) {
      PickBottomBarViewProxy view = presenter.mView;
      view.mCurrentTab = PickBottomTab.ALBUM;
      view.mAlbumTv.setTextColor(selectedColor);
      view.mLibraryTv.setTextColor(unselectedColor);
      view.mVideoTv.setTextColor(unselectedColor);
      view.mAlbumIndicator.setVisibility(View.VISIBLE);
      view.mLibraryIndicator.setVisibility(View.INVISIBLE);
      view.mVideoIndicator.setVisibility(View.INVISIBLE);
      // The presenter and event listeners are told only after the bar's state and looks are
      // updated. Both receive the new tab value.
      presenter.switchTab(presenter.mView.mCurrentTab);
      EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", presenter.mView.mCurrentTab);
      // Analytics click for entering the local album list. The numeric codes are passed as they
      // stand.
      KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30226).elementPackageType(1)
          .elementPackageAction2("ENTER_LOCAL_ALBUM_LIST").log();
    }
  }

  private void selectLibraryTab(View v) {
    PickBottomBarPresenter presenter = mPresenter;
    if (presenter.mView.mCurrentTab != PickBottomTab.LIBRARY) {
      PickBottomBarViewProxy view = presenter.mView;
      view.mCurrentTab = PickBottomTab.LIBRARY;
      view.mAlbumTv.setTextColor(unselectedColor);
      view.mLibraryTv.setTextColor(selectedColor);
      view.mVideoTv.setTextColor(unselectedColor);
      view.mAlbumIndicator.setVisibility(View.INVISIBLE);
      view.mLibraryIndicator.setVisibility(View.VISIBLE);
      view.mVideoIndicator.setVisibility(View.INVISIBLE);
      presenter.switchTab(presenter.mView.mCurrentTab);
      EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", presenter.mView.mCurrentTab);
      // Library uses its own logging helper rather than the inline event chain used for album.
      PickLogger.logLibraryEnterClick();
    }
  }

  private void onVideoTabClick(View v) {
    // Unlike the other buttons, nothing here changes the bar's state; the outcome is left entirely
    // to the presenter.
    mPresenter.restoreCurrentTab();
  }

  @Override public void setListener() {
    mAlbumBtn.setOnClickListener(it -> selectAlbumTab(it));
    mLibraryBtn.setOnClickListener(it -> selectLibraryTab(it));
    mVideoBtn.setOnClickListener(it -> onVideoTabClick(it));
  }

  /**
   * 选中“视频”Tab
   */
  public final void selectVideoTab() {
    //切换到“视频”
    mCurrentTab = PickBottomTab.VIDEO;
    // Unlike the click handlers, this has no repeat check. It does not call the presenter, publish
    // an event or log; it only changes the bar's own state and looks.
    mVideoTv.setTextColor(selectedColor);
    mAlbumTv.setTextColor(unselectedColor);
    mLibraryTv.setTextColor(unselectedColor);
    mVideoIndicator.setVisibility(View.VISIBLE);
    mAlbumIndicator.setVisibility(View.INVISIBLE);
    mLibraryIndicator.setVisibility(View.INVISIBLE);
  }
}
