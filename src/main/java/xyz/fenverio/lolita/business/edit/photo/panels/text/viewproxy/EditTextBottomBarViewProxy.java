/*
 * Runs the text editor's bottom toolbar and input field. The keyboard, color and font handlers ask
 * the presenter to switch the panel shown in mFragmentContainer, then clear all tool highlights
 * and highlight the tapped tool. Color and font also drop focus from the input and apply the
 * presenter's stored translation and container height. Save collects the text, color,
 * density-independent size, typeface and font name into a TextModel. It publishes that model
 * either as an edit of the presenter's current model or as a new text.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextPanel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.FontTypefaceCache;

public class EditTextBottomBarViewProxy extends ViewProxy<EditTextBottomBarPresenter, View> {

    private View mCloseView;

    /**
     * Public, like mEditText, because the handlers read these through mPresenter.mView.
     */
    public View mKeyboardView;

    private View mColorPickerView;

    private View mFontView;

    private View mSaveView;

    public AutoResizeEditText mEditText;

    private FrameLayout mFragmentContainer;

    public EditTextBottomBarViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void findViews() {
        mCloseView = findViewById(R.id.edit_text_close);
        mKeyboardView = findViewById(R.id.edit_text_keyboard);
        mColorPickerView = findViewById(R.id.edit_text_color_picker);
        mFontView = findViewById(R.id.edit_text_font);
        mSaveView = findViewById(R.id.edit_text_save);
        mEditText = (AutoResizeEditText) findViewById(R.id.edit_text_input_view);
        mFragmentContainer = (FrameLayout) findViewById(R.id.edit_text_panel_fragment_container);
    }

    @Override
    public void setListener() {
        mCloseView.setOnClickListener(view -> {
            onCloseClicked(view);
        });
        mKeyboardView.setOnClickListener(view -> {
            onKeyboardClicked(view);
        });
        mColorPickerView.setOnClickListener(view -> {
            onColorPickerClicked(view);
        });
        mFontView.setOnClickListener(view -> {
            onFontClicked(view);
        });
        mSaveView.setOnClickListener(view -> {
            onSaveClicked(view);
        });
    }

    private void onCloseClicked(View view) {
        // Closing goes through a static presenter call, not through the bound mPresenter instance.
        EditTextBottomBarPresenter.postBackFragmentEvent();
    }

    private void onKeyboardClicked(View view) {
        // Focus is restored before the switch so the keyboard panel opens with the input editable;
        // the color and font handlers drop focus instead.
        mPresenter.mView.focusEditText();
        mPresenter.showPanel(EditTextPanel.KeyBoard);
        // Highlights are reset before the tapped tool is coloured; otherwise the previously chosen
        // tool would keep its highlight.
        resetToolSelection();
        mKeyboardView.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
    }


    private void onColorPickerClicked(View view) {
        mPresenter.mView.clearEditTextFocus();
        mPresenter.showPanel(EditTextPanel.Color);
        // mTransY and mContainerHeight come from the presenter, so its last stored values position
        // the input and size the panel area.
        mPresenter.mView.setEditTextTranslationY(mPresenter.mTransY);
        mPresenter.mView.setFragmentContainerHeight(mPresenter.mContainerHeight);
        resetToolSelection();
        mColorPickerView.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
    }

    private void onFontClicked(View view) {
        mPresenter.mView.clearEditTextFocus();
        mPresenter.showPanel(EditTextPanel.Font);
        mPresenter.mView.setEditTextTranslationY(mPresenter.mTransY);
        mPresenter.mView.setFragmentContainerHeight(mPresenter.mContainerHeight);
        resetToolSelection();
        mFontView.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
    }

    private void onSaveClicked(View view) {
        // The back event is published before the model is built, so listeners receive it ahead of
        // the add or edit event.
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
        String text = mPresenter.mView.mEditText.getText().toString();
        TextModel model = new TextModel();
        model.text = text;
        model.color = mPresenter.mView.mEditText.getCurrentTextColor();
        // text size stored independent of the screen density
        model.spacing = mPresenter.mView.mEditText.getTextSize()
                / mPresenter.getContext().getResources().getDisplayMetrics().density;
        // The font name is looked up from the typeface through FontTypefaceCache, so the model
        // carries both.
        model.typeface = mPresenter.mView.mEditText.getTypeface();
        model.fontId = FontTypefaceCache.getTypefaceName(model.typeface);
        // With a current model, its id and position are copied so the edit event targets the same
        // placed text. Without one, the model is published as an addition with those fields left
        // as TextModel sets them.
        if (mPresenter.mCurrentTextModel != null) {
            model.timestamp = mPresenter.mCurrentTextModel.timestamp;
            model.setOffset(mPresenter.mCurrentTextModel.getOffset());
            EventPublish.publish("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", model);
            return;
        }
        EventPublish.publish("EVENT_EDIT_TEXT_NEW_TEXT_ADD", model);
    }

    private void resetToolSelection() {
        mKeyboardView.setSelected(false);
        mColorPickerView.setSelected(false);
        mFontView.setSelected(false);
        mKeyboardView.setBackgroundResource(R.drawable.ripple_background_bg);
        mColorPickerView.setBackgroundResource(R.drawable.ripple_background_bg);
        mFontView.setBackgroundResource(R.drawable.ripple_background_bg);
    }

    public final void setEditTextTranslationY(int translationY) {
        mEditText.setTranslationY(translationY);
    }

    public final void setFragmentContainerHeight(int containerHeight) {
        // The height is written into the existing layout params, and requestLayout makes the new
        // value take effect.
        mFragmentContainer.getLayoutParams().height = containerHeight;
        mFragmentContainer.requestLayout();
    }

    public final void focusEditText() {
        // Both focusable flags are switched back on, because clearEditTextFocus turns focusable
        // off and requestFocus is refused for a non-focusable view.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    private void clearEditTextFocus() {
        // Turning focusable off drops the current focus and keeps the input from taking it again
        // until focusEditText re-enables it.
        mEditText.setFocusable(false);
    }
}
