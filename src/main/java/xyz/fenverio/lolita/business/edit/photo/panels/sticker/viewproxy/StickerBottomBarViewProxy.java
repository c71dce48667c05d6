/*
 * Wires the sticker panel's top bar. initObjects builds the adapter, initData attaches it, and
 * setListener binds the end button to confirm and the start button to back. Confirm publishes the
 * presenter's selected sticker list only when it holds at least one item, then always publishes
 * the event that leaves the edit tool fragment.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.topbar.EditTopBarAdapter;

public class StickerBottomBarViewProxy extends ViewProxy<StickerBottomBarPresenter, TopBarView> {

  public EditTopBarAdapter mEditBottomBarAdapter;

  public StickerBottomBarViewProxy(BaseFragment fragment,
      int rootViewId) {
    super(fragment, rootViewId);
  }

  @Override
  public void initObjects() {
    // getContext() is cast to Activity, so this proxy must be hosted where the context is an
    // Activity or the cast throws.
    mEditBottomBarAdapter = new EditTopBarAdapter((Activity) getContext());
  }

  @Override
  public void initData() {
    mView.setAdapter(mEditBottomBarAdapter);
  }

  private void onConfirmClick(View view) {
    List<StickerModel> stickerModelList = mPresenter.mStickerSelectedPresenter.mStickerModelList;
    // A null or empty list skips the add event.
    if (stickerModelList != null && stickerModelList.size() > 0) {
      //点击确定按钮时，发布添加贴纸事件
      EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM",
          stickerModelList);
    }
    // Published even with nothing selected, so confirming with no stickers just leaves the panel.
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  @Override
  public void setListener() {
    mView.setOnEndClickListener((view) -> onConfirmClick(view));
    mView.setOnStartClickListener((view) -> onBackClick(view));
  }

  private void onBackClick(View view) {
    // Back goes through the presenter's static helper and does not publish here.
    StickerBottomBarPresenter.publishBackEvent();
  }
}
