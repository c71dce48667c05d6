/*
 * Sends keyboard height changes to the bottom-bar presenter through the event bus.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextSelection;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextRootViewProxy;

public class EditTextRootPresenter extends BasePresenter<EditTextRootViewProxy> {
  public EditTextRootPresenter(EditTextRootViewProxy viewProxy) {
    super(viewProxy);
  }

  /**
   * Packs the height into the selection's index and the shown flag into selected, which is how
   * onKeyboardHeightChanged reads them. It is static, so callers need no presenter.
   */
  public static void notifyKeyboardHeightChanged(int keyboardHeight, boolean isKeyBoardShown) {
    L.i("EditTextRootPresenter",
        "keyboardHeight:" + keyboardHeight + "  isKeyBoardShown:" + isKeyBoardShown);
    EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED",
        new EditTextSelection(keyboardHeight, isKeyBoardShown));
  }
}
