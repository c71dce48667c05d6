/*
 * Detects the soft keyboard by checking the root view on every global layout pass and forwards
 * height changes to EditTextRootPresenter. The listener is registered in setListener and removed
 * in onDestroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextRootPresenter;

public class EditTextRootViewProxy extends ViewProxy<EditTextRootPresenter, View> implements ViewTreeObserver.OnGlobalLayoutListener {

    public EditTextRootViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    private int mKeyboardHeight;

    private boolean isKeyBoardShown;

    @Override
    public void setListener() {
        getAndroidView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getAndroidView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        getAndroidView().getWindowVisibleDisplayFrame(rect);
        rect.top = 0;
        // The keyboard height is the part of the root view below the visible window frame. With
        // top forced to 0, a 2000 px root and a visible bottom of 1200 give 800.
        int newKeyboardHeight = getAndroidView().getHeight() - (rect.bottom - rect.top);
        // A negative difference is clamped to 0 and counted as no keyboard.
        newKeyboardHeight = newKeyboardHeight >= 0 ? newKeyboardHeight : 0;
        // Layout passes that leave the height unchanged return early, so the presenter is notified
        // only on real changes, and a zero height reports the keyboard as hidden.
        if (mKeyboardHeight == newKeyboardHeight) {
            return;
        }
        mKeyboardHeight = newKeyboardHeight;
        isKeyBoardShown = mKeyboardHeight != 0;
        EditTextRootPresenter.notifyKeyboardHeightChanged(mKeyboardHeight, isKeyBoardShown);
    }
}
