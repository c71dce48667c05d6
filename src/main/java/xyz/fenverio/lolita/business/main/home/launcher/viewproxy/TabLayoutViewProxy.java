package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;

import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.ColorIndicator;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.TabIndicator;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;
import xyz.fenverio.lolita.framework.data.Font;

/**
 * Feed主页面的TabLayout的ViewProxy
 */
public class TabLayoutViewProxy extends ViewProxy<TabLayoutPresenter, KwaiTabLayout> implements
    KwaiTabLayout.OnItemTabClickListener, KwaiTabLayout.OnScrollChangeListener {

  private TabIndicator mIndicator;

  private ColorIndicator mColorIndicator;

  /**
   * Zero means not measured yet, and resizeTab applies no cap while it stays zero.
   */
  private int mMaxTabWidth = 0;

  public TabLayoutViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void initObjects() {
    TextView textView = new TextView(getContext());
    mView.setCurrentIndex(TabLayoutPresenter.getDefaultTabIndex());
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    // The width of twelve characters at the same 16sp size the tabs use becomes the upper width
    // limit that resizeTab applies.
    mMaxTabWidth = (int) textView.getPaint().measureText("aaaaaaaaaaaa");

    mView.setTabFactory(mTabFactory);

    mIndicator = new TabIndicator(getContext());
    mColorIndicator = new ColorIndicator();
    LinearLayout containerView = (LinearLayout) mView.findViewById(R.id.tab_container_id);
    // The cast requires the container's params to be FrameLayout params. wrap_content plus
    // horizontal centering keeps a short row of tabs centered instead of stretched across the
    // width.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    containerView.setLayoutParams(layoutParams);
  }

  @Override
  public void initData() {
    mIndicator.setIndicatorColor(R.drawable.shape_tab_indicator_bg);
  }

  @Override
  public void findViews() {

  }

  @Override
  public void setListener() {
    mView.addIndicator(mIndicator);
    mView.addIndicator(mColorIndicator);
    mView.setOnScrollChangeListener(this);
    mView.setOnItemTabClickListener(this);
  }

  /**
   * The tab layout calls these three hooks to create each tab view, to measure its width and to
   * adjust its layout params.
   */
  private KwaiTabLayout.TabFactory mTabFactory = new KwaiTabLayout.TabFactory() {
    @Override
    public ITab createTab(Context context, int position, String title, LinearLayout.LayoutParams layoutParams) {
      TextTab indicatorTab = new TextTab(context);
      indicatorTab.setGravity(Gravity.CENTER);
      indicatorTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      indicatorTab.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      indicatorTab.setMaxLines(1);
      indicatorTab.setEllipsize(TextUtils.TruncateAt.END);
      // Start and end padding are both 8dp, converted with the current display density, which
      // gives 16px at density 2.
      indicatorTab.setPaddingRelative((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,
          context.getResources().getDisplayMetrics()), 0, (int) TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, context.getResources().getDisplayMetrics()), 0);
      indicatorTab.setTextColor(Color.parseColor("#61000000"));
      indicatorTab.setLayoutParams(layoutParams);
      return indicatorTab;
    }

    @Override
    public float measureTabWidth(String title, ITab tab, int tabHeight) {
      // Width is text width plus both paddings plus 5dp of slack. For example, 100px of text at
      // density 2 gives 100 + 16 + 16 + 10 = 142px.
      return tab.measureText(title) + tab.getPaddingEnd()
          + tab.getPaddingStart()
          + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    @Override
    public void resizeTab(Context context, ITab tab, int width, LinearLayout.LayoutParams layoutParams) {
      // The cap applies only after initObjects has measured mMaxTabWidth.
      if (mMaxTabWidth != 0 && width > mMaxTabWidth) {
        layoutParams.width = mMaxTabWidth;
      }
    }
  };

  @Override
  public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

  }

  @Override
  public void onScrollStateChanged(int state) {
    // Only the start of a drag is logged; settling and idle states are ignored.
    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      int tabId = mPresenter.getTabId(mView.getCurrentIndex());
      // A tab id of -1 means the current index has no tab id, so nothing is logged.
      if (tabId != -1) {
        // Locale.ENGLISH keeps the tab id in ASCII digits whatever the device locale is.
        KwaiEvent.getIns().legacy().clickEvent()
            .type(5)
            .urlPackagePage(285)
            .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
            .elementPackageName("home_tab_drag")
            .log();
      }
    }
  }

  @Override
  public void onItemTabClick(int position, ITab tab) {
    ViewPagerPresenter viewPagerPresenter = mPresenter.mViewPagerPresenter;
    // The click position is recorded before either branch, so it is set for reselects as well as
    // switches.
    viewPagerPresenter.mClickPosition = position;
    if (viewPagerPresenter.mCurrentPosition == position) {
      // The event name carries the tab id, so tab id 7 gives "EVENT_REQUEST_FEED_SCROLL_TO_TOP7"
      // and only that tab's feed reacts. The early return keeps a reselect out of the stats
      // report.
      EventPublish.publish("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + viewPagerPresenter.getTabId(position));
      return;
    }
    // Only clicks that move to a different tab reach this report.
    FeedStatsReporter.logElementClick(viewPagerPresenter.getTabName(position), viewPagerPresenter.getTabId(position), 1);
  }
}
