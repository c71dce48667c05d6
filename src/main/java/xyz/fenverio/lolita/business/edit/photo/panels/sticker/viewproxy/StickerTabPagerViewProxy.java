/*
 * Sets up the sticker category tabs and the pager below them. findViews looks up both widgets.
 * initObjects measures a width cap, installs a tab factory, creates two indicators and builds the
 * pager adapter. setListener attaches the adapter, links the tab layout to the pager and registers
 * the presenter for tab clicks, tab scrolls and page changes. The factory makes each tab one line
 * of 16sp medium text with 4dp side padding, measures it with 5dp extra, and narrows any tab wider
 * than the cap. findViews must run before initObjects, which uses mKwaiTabLayout.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;
import com.kwai.android.widget.support.viewpager.KwaiViewPager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.StickerPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.adapter.StickerPagerViewAdapter;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.ColorIndicator;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.TabIndicator;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.framework.data.Font;

public class StickerTabPagerViewProxy extends ViewProxy<StickerTabPagerPresenter, View> {

  public StickerPagerViewAdapter mPagerViewAdapter;
  public KwaiViewPager mKwaiViewPager;
  private KwaiTabLayout mKwaiTabLayout;
  private TabIndicator mStickerTextUnderLineIndicator;
  private ColorIndicator mColorIndicator;
  /**
   * Pixel width cap for one tab; 0 means no cap, which resizeTab checks before narrowing.
   */
  private int mMaxTabWidth = 0;

  /**
   * Kept as StickerPanelFragment because the pager adapter needs its child fragment manager.
   */
  private StickerPanelFragment mStickerPanelFragment;

  public StickerTabPagerViewProxy(StickerPanelFragment fragment,
      int rootViewId) {
    super(fragment, rootViewId);
    mStickerPanelFragment = fragment;
  }

  @Override
  public void findViews() {
    super.findViews();
    mKwaiTabLayout = (KwaiTabLayout) findViewById(R.id.sticker_fragment_tablayout);
    mKwaiViewPager = (KwaiViewPager) findViewById(R.id.sticker_fragment_viewpager);
  }

  @Override
  public void initObjects() {
    //计算最大tab宽度
    TextView tv = new TextView(getContext());
    // Selects the presenter's default tab before the pager is attached in setListener.
    mKwaiTabLayout.setCurrentIndex(StickerTabPagerPresenter.getDefaultIndex());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

    // The cap is the pixel width of twelve characters at 16sp, the same size the tabs use, so
    // longer titles are narrowed and end in an ellipsis.
    mMaxTabWidth = (int) (tv.getPaint().measureText("aaaaaaaaaaaa"));

    mKwaiTabLayout.setTabFactory(mTabFactory);
    mStickerTextUnderLineIndicator = new TabIndicator(getContext());
    mStickerTextUnderLineIndicator.setIndicatorColor(R.drawable.shape_tab_indicator_bg);
    mColorIndicator = new ColorIndicator();

    // The adapter gets the presenter so pages are built from its data.
    mPagerViewAdapter = new StickerPagerViewAdapter(mPresenter,
        mStickerPanelFragment.getChildFragmentManager());

    mKwaiTabLayout.addIndicator(mStickerTextUnderLineIndicator);
    mKwaiTabLayout.addIndicator(mColorIndicator);
  }

  @Override
  public void setListener() {
    mKwaiViewPager.setAdapter(mPagerViewAdapter);
    mKwaiTabLayout.followViewPager(mKwaiViewPager);
    // mPresenter must implement the tab click, scroll change and page change listener types for
    // these calls to compile.
    mKwaiTabLayout.setOnItemTabClickListener(mPresenter);
    mKwaiTabLayout.setOnScrollChangeListener(mPresenter);
    mKwaiViewPager.addOnPageChangeListener(mPresenter);
  }

  private KwaiTabLayout.TabFactory mTabFactory = new KwaiTabLayout.TabFactory() {
    @Override
    public ITab createTab(Context context, int position, String title,
        LinearLayout.LayoutParams layoutParams) {
      TextTab tab = new TextTab(context);
      tab.setGravity(Gravity.CENTER);
      tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      tab.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      // One line with an end ellipsis, so a tab narrowed by resizeTab cuts its title instead of
      // wrapping.
      tab.setMaxLines(1);
      tab.setEllipsize(TextUtils.TruncateAt.END);
      tab.setPaddingRelative(
          (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
              context.getResources().getDisplayMetrics()),
          0,
          (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
              context.getResources().getDisplayMetrics()),
          0);
      tab.setTextColor(Color.parseColor("#61000000"));
      tab.setLayoutParams(layoutParams);
      return tab;
    }

    @Override
    public float measureTabWidth(String title, ITab tab, int tabHeight) {
      // Text width plus both paddings plus 5dp; a 60px title with 4dp padding each side at density
      // 2 gives 60 + 8 + 8 + 10 = 78px.
      return tab.measureText(title) + tab.getPaddingEnd() + tab.getPaddingStart() +
          TypedValue
              .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    @Override
    public void resizeTab(Context context, ITab tab, int width,
        LinearLayout.LayoutParams layoutParams) {
      // Only narrows: a width of 300 with a cap of 240 becomes 240, while narrower tabs keep the
      // layout params as given.
      if (mMaxTabWidth != 0 && width > mMaxTabWidth) {
        layoutParams.width = mMaxTabWidth;
      }
    }
  };
}
