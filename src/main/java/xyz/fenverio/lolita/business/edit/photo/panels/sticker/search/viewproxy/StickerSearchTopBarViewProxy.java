/*
 * Binds the search page's top bar. It builds the top bar adapter with the first keyword as its
 * hint, or an empty string when there is none, and attaches the adapter to the TopBarView. It also
 * routes the bar's clicks and keyword changes. Each new keyword goes straight to the recycler
 * presenter's setKeyword, which debounces the search. onClick handles the back, magnifier and
 * erase controls, telling them apart by view id.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.StickerSearchTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchTopBarPresenter;

/**
 * 搜索页面的TopBar
 */
public class StickerSearchTopBarViewProxy extends ViewProxy<StickerSearchTopBarPresenter,
    TopBarView> implements View.OnClickListener {
  private StickerSearchTopBarAdapter mStickerSearchTopBarAdapter;
  private List<String> mKeywords;

  public StickerSearchTopBarViewProxy(BaseActivity activity, int layoutId, List<String> keywords) {
    super(activity, layoutId);
    mKeywords = keywords;
  }

  @Override
  public void initObjects() {
    String hint = "";
    // Only the first keyword is used as the hint; null or empty input leaves it as an empty
    // string.
    if (mKeywords != null && !mKeywords.isEmpty()) {
      hint = mKeywords.get(0);
    }
    mStickerSearchTopBarAdapter = new StickerSearchTopBarAdapter((Activity) (getContext()), hint);
  }

  @Override
  public void initData() {
    mView.setAdapter(mStickerSearchTopBarAdapter);
  }

  @Override
  public void setListener() {
    // Listeners are set here, after initObjects has created the adapter they are set on.
    mStickerSearchTopBarAdapter.startClickListener = this;
    mStickerSearchTopBarAdapter.magnifierClickListener = this;
    mStickerSearchTopBarAdapter.eraseClickListener = this;
    // Every keyword change the adapter reports is passed on as a new search.
    mStickerSearchTopBarAdapter.searchKeywordListener = s -> searchKeyword(s);
  }

  /**
   * 用新的关键词刷新搜索结果
   */
  private void searchKeyword(String keyword) {
    StickerSearchTopBarPresenter presenter = (mPresenter);
    // Reaches the recycler presenter through a field of the top bar presenter, so both presenters
    // must be wired before the first keyword change.
    presenter.mStickerSearchRecyclerPresenter.setKeyword(keyword);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (R.id.edit_photo_sticker_search_top_bar_start_btn_container == id) {
      //点击start按钮--》关闭页面
      ((BaseActivity) (getContext())).finish();
    } else if (R.id.edit_photo_sticker_search_top_bar_magnifier == id) {
      //点击放大镜
      mStickerSearchTopBarAdapter.onMagnifierClick(getContext());
    } else if (R.id.edit_photo_sticker_search_top_bar_erase_container == id) {
      //点击叉叉--》清除输入栏，恢复默认关键词
      mStickerSearchTopBarAdapter.searchEditText.setText("");
      // After the reset, defaultKeyword is also sent through the keyword listener, so the grid
      // reloads with the default search instead of staying on the erased query.
      mStickerSearchTopBarAdapter.keyword = mStickerSearchTopBarAdapter.defaultKeyword;
      // The field is now empty, so there is nothing left to erase.
      mStickerSearchTopBarAdapter.setEraseVisible(false);
      mStickerSearchTopBarAdapter.searchKeywordListener
          .onSearchKeywordChanged(mStickerSearchTopBarAdapter.keyword);
    }
  }
}
