/*
 * Switches the canvas panel between its ratio, arrange and background tabs. Each tab container is
 * wrapped in TabButton, which expects the first child to be the label TextView and the second the
 * indicator view. A click highlights exactly one button, asks the presenter to show the matching
 * CanvasTab and logs a click event with page 30228 and a per-tab element name. selectRatioTab only
 * changes the highlight, so callers can mark the ratio tab without showing it or logging.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean.CanvasTab;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasTabBarPresenter;

public class CanvasTabBarViewProxy extends ViewProxy<CanvasTabBarPresenter, View> {
  private TabButton mRatioBtn, mArrangeBtn, mBackgroundBtn;

  public CanvasTabBarViewProxy(BaseFragment fragment, int id) {
    super(fragment, id);
  }

  @Override
  public void initObjects() {
  }

  @Override
  public void findViews() {
    mRatioBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_ratio_btn));
    mArrangeBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_arrange_btn));
    mBackgroundBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_background_btn));
  }

  @Override
  public void setListener() {
    mRatioBtn.setClickListener(this::onRatioTabClick);
    mArrangeBtn.setClickListener(this::onArrangeTabClick);
    mBackgroundBtn.setClickListener(this::onBackgroundTabClick);
  }

  private void onRatioTabClick(View view) {
    selectRatioTab();

    mPresenter.showTab(CanvasTab.Ratio);

    // Logged after showTab, so a failure while switching tabs skips the event.
    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30228)
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_RATIO_TAB").log();
  }

  private void onArrangeTabClick(View view) {
    // The same three-way pattern as selectRatioTab, with one select and two deselects, keeps
    // exactly one tab highlighted.
    mRatioBtn.deselect();
    mArrangeBtn.select();
    mBackgroundBtn.deselect();

    mPresenter.showTab(CanvasTab.Arrange);

    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30228)
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_ARRANGE").log();
  }

  private void onBackgroundTabClick(View view) {
    mRatioBtn.deselect();
    mArrangeBtn.deselect();
    mBackgroundBtn.select();

    mPresenter.showTab(CanvasTab.Background);

    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30228)
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_BACKGROUND").log();
  }

  public final void selectRatioTab() {
    mRatioBtn.select();
    mArrangeBtn.deselect();
    mBackgroundBtn.deselect();
  }

  final class TabButton {
    private ViewGroup container;
    private TextView label;
    private View indicator;

    public TabButton(ViewGroup container) {
      this.container = container;
      label = (TextView) this.container.getChildAt(0);
      indicator = this.container.getChildAt(1);
    }

    /**
     * Selected is opaque white with a visible indicator.
     */
    public final void select() {
      label.setTextColor(Color.parseColor("#FFFFFFFF"));
      indicator.setVisibility(View.VISIBLE);
    }

    public final void deselect() {
      // The 0x80 alpha gives about 50% white, and INVISIBLE keeps the indicator's space so the
      // label does not shift between states.
      label.setTextColor(Color.parseColor("#80FFFFFF"));
      indicator.setVisibility(View.INVISIBLE);
    }

    public final void setClickListener(View.OnClickListener listener) {
      container.setOnClickListener(listener);
    }
  }
}
