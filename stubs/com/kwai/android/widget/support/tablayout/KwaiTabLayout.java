/* A stand-in of the Kwai widget library's KwaiTabLayout, written from its callers: a scrolling row
 * of tabs (a LinearLayout with id tab_container_id inside a FrameLayout) made by a TabFactory from
 * a ViewPager's page titles, following the pager and drawing the added indicators. */
package com.kwai.android.widget.support.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.kwai.android.widget.support.tablayout.indicator.ITabIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;

public class KwaiTabLayout extends HorizontalScrollView {
  public interface TabFactory {
    ITab createTab(Context context, int position, String title, LinearLayout.LayoutParams layoutParams);

    float measureTabWidth(String title, ITab tab, int tabHeight);

    void resizeTab(Context context, ITab tab, int width, LinearLayout.LayoutParams layoutParams);
  }

  public interface OnItemTabClickListener {
    void onItemTabClick(int position, ITab tab);
  }

  public interface OnScrollChangeListener extends View.OnScrollChangeListener {
    /** The followed pager's scroll state (ViewPager.SCROLL_STATE_*). */
    void onScrollStateChanged(int state);
  }

  private final LinearLayout mContainer;
  private final List<ITab> mTabs = new ArrayList<>();
  private final List<ITabIndicator> mIndicators = new ArrayList<>();
  private TabFactory mTabFactory;
  private OnItemTabClickListener mItemClickListener;
  private OnScrollChangeListener mScrollListener;
  private ViewPager mViewPager;
  private PagerAdapter mPagerAdapter;
  private int mCurrentIndex;
  private int mScrollPosition;
  private float mScrollOffset;

  private final DataSetObserver mObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      rebuildTabs();
    }
  };

  private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
      mScrollPosition = position;
      mScrollOffset = offset;
      invalidate();
    }

    @Override
    public void onPageSelected(int position) {
      select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (mScrollListener != null) {
        mScrollListener.onScrollStateChanged(state);
      }
    }
  };

  public KwaiTabLayout(Context context) { this(context, null); }

  public KwaiTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    setFillViewport(true);
    setWillNotDraw(false);
    FrameLayout frame = new FrameLayout(context);
    mContainer = new LinearLayout(context);
    mContainer.setId(R.id.tab_container_id);
    mContainer.setOrientation(LinearLayout.HORIZONTAL);
    frame.addView(mContainer, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public void setTabFactory(TabFactory tabFactory) {
    mTabFactory = tabFactory;
    rebuildTabs();
  }

  public void addIndicator(ITabIndicator indicator) {
    mIndicators.add(indicator);
    invalidate();
  }

  public void setOnItemTabClickListener(OnItemTabClickListener l) { mItemClickListener = l; }

  public void setOnScrollChangeListener(OnScrollChangeListener l) {
    mScrollListener = l;
    super.setOnScrollChangeListener(l);
  }

  public void setCurrentIndex(int index) {
    mCurrentIndex = index;
    mScrollPosition = index;
    mScrollOffset = 0;
    for (int i = 0; i < mTabs.size(); i++) {
      mTabs.get(i).setTabSelected(i == index);
    }
    invalidate();
  }

  public int getCurrentIndex() { return mCurrentIndex; }

  public int getTabCount() { return mTabs.size(); }

  public ITab getTab(int position) { return mTabs.get(position); }

  public void followViewPager(ViewPager viewPager) {
    if (mViewPager != null) {
      mViewPager.removeOnPageChangeListener(mPageListener);
    }
    if (mPagerAdapter != null) {
      mPagerAdapter.unregisterDataSetObserver(mObserver);
    }
    mViewPager = viewPager;
    mPagerAdapter = viewPager.getAdapter();
    viewPager.addOnPageChangeListener(mPageListener);
    viewPager.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> {
      if (oldAdapter != null) {
        oldAdapter.unregisterDataSetObserver(mObserver);
      }
      mPagerAdapter = newAdapter;
      if (newAdapter != null) {
        newAdapter.registerDataSetObserver(mObserver);
      }
      rebuildTabs();
    });
    if (mPagerAdapter != null) {
      mPagerAdapter.registerDataSetObserver(mObserver);
    }
    rebuildTabs();
    if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
      select(viewPager.getCurrentItem());
    }
  }

  private void rebuildTabs() {
    mContainer.removeAllViews();
    mTabs.clear();
    if (mPagerAdapter == null) {
      return;
    }
    Context context = getContext();
    for (int i = 0; i < mPagerAdapter.getCount(); i++) {
      CharSequence t = mPagerAdapter.getPageTitle(i);
      String title = t == null ? "" : t.toString();
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      ITab tab = mTabFactory != null ? mTabFactory.createTab(context, i, title, lp) : new TextTab(context);
      tab.setTitle(title);
      if (mTabFactory != null) {
        lp.width = (int) mTabFactory.measureTabWidth(title, tab, getHeight());
        mTabFactory.resizeTab(context, tab, lp.width, lp);
      }
      final int position = i;
      View view = tab.getTabView();
      view.setOnClickListener(v -> {
        if (mItemClickListener != null) {
          mItemClickListener.onItemTabClick(position, tab);
        }
        if (mViewPager != null) {
          mViewPager.setCurrentItem(position);
        } else {
          select(position);
        }
      });
      tab.setTabSelected(i == mCurrentIndex);
      mTabs.add(tab);
      mContainer.addView(view, lp);
    }
    invalidate();
  }

  private void select(int position) {
    setCurrentIndex(position);
    if (position >= 0 && position < mTabs.size()) {
      View tab = mTabs.get(position).getTabView();
      smoothScrollTo(Math.max(0, tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2), 0);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int p = mScrollPosition;
    if (p < 0 || p >= mTabs.size()) {
      return;
    }
    ITab next = p + 1 < mTabs.size() ? mTabs.get(p + 1) : null;
    int left = ((View) mContainer.getParent()).getLeft() + mContainer.getLeft();
    for (ITabIndicator indicator : mIndicators) {
      indicator.onDraw(canvas, left, p, mTabs.get(p), next, mScrollOffset);
    }
  }
}
