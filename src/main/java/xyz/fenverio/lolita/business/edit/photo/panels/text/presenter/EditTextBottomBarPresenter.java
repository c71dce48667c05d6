/*
 * Runs the bottom bar of the text editor. It listens for keyboard height and show/hide events,
 * sizes and shifts the edit text so it fits above the keyboard, and swaps the keyboard, color and
 * font panels inside a child fragment container. onCreate must run before any panel is shown,
 * because it fills the panel-to-fragment map and registers the listeners; onDestroy unregisters
 * them and clears the shared cache entries. The edit text is put into CacheStorage under
 * "CACHE_EDIT_TEXT_VIEW_INSTANCE" so that the tab presenters can reach it, and the TextModel given
 * at construction sets its starting text, font and color.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.SoftInputUtil;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextPanel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextSelection;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.ColorTabFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.EditTextFontFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.FontTypefaceCache;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.KeyBoardFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextBottomBarViewProxy;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

public class EditTextBottomBarPresenter extends BasePresenter<EditTextBottomBarViewProxy> {

  /**
   * Height last given to the fragment container, which is always the most recent keyboard height
   * reported while the keyboard was shown.
   */
  public int mContainerHeight;
  /**
   * Vertical offset of the edit text, equal to minus half the gap between the root height and the
   * shrunken edit text height.
   */
  public int mTransY;
  public TextModel mCurrentTextModel;
  private Fragment mCurrentFragment;
  /**
   * Fragment class that showPanel creates the first time each panel is shown; filled in onCreate.
   */
  private Map<EditTextPanel, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();
  private IEventListener<EditTextSelection> mKeyBoardEventListener = (key, value) -> onKeyboardHeightChanged(key, value);
  private IEventListener mKeyBoardClickEventListener = (key, value) -> onKeyboardVisibilityEvent((String) key, value);
  private EditTextPanel mCurrentPanel;

  public EditTextBottomBarPresenter(EditTextBottomBarViewProxy viewProxy, TextModel model) {
    super(viewProxy);
    mCurrentTextModel = model;
  }

  /**
   * Example: root height 2000, status bar 60 and keyboard 800 give an edit text height of 1140 and
   * mTransY = -(2000 - 1140) / 2 = -430. Always returns false.
   */
  private boolean onKeyboardHeightChanged(String key, EditTextSelection selection) {
    if (selection.selected) {
      CacheStorage.init();
      // Kept until onDestroy removes it.
      CacheStorage.put("CACHE_EDIT_TEXT_KEYBOARD_HEIGHT", selection.index);
      // Fit the edit text into the space left above the keyboard
      mView.mEditText.getLayoutParams().height =
          getAttachFragment().getRoot().getHeight()
              - StatusBarCompat.getStatusHeight(((Activity) getContext()))
              - selection.index;
      mView.mEditText.requestLayout();

      mContainerHeight = selection.index;
      mTransY = (int) -((getAttachFragment().getRoot().getHeight())
          - mView.mEditText.getLayoutParams().height) / 2;
      mView.setEditTextTranslationY(mTransY);
      mView.setFragmentContainerHeight(mContainerHeight);
    } else {
      // If the keyboard hides while the color or font panel is current, the container keeps its
      // height so that panel still has room; only on the keyboard panel does the layout collapse.
      if (mCurrentPanel == EditTextPanel.KeyBoard) {
        mView.setEditTextTranslationY(0);
        mView.setFragmentContainerHeight(0);
      }
    }
    return false;
  }

  /**
   * Every key other than SHOW hides the input; only the SHOW and HIDE keys are registered to this
   * listener.
   */
  private boolean onKeyboardVisibilityEvent(String key, Object value) {
    if (key.equals("EVENT_EDIT_TEXT_KEY_BOARD_SHOW")) {
      mView.focusEditText();
      SoftInputUtil.showInputMethod(getContext(), mView.mEditText);
    } else {
      SoftInputUtil.hideInputMethod(getContext(), mView.mEditText);
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mFragmentMap.clear();
    mFragmentMap.put(EditTextPanel.KeyBoard, KeyBoardFragment.class);
    mFragmentMap.put(EditTextPanel.Color, ColorTabFragment.class);
    mFragmentMap.put(EditTextPanel.Font, EditTextFontFragment.class);
    EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED",
        mKeyBoardEventListener);
    EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_SHOW",
        mKeyBoardClickEventListener);
    EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_HIDE",
        mKeyBoardClickEventListener);

    mView.focusEditText();

    CacheStorage.init();
    CacheStorage.put("CACHE_EDIT_TEXT_VIEW_INSTANCE", mView.mEditText);

    // The font file is the model's fontId plus ".ttf" in the font directory, e.g. fontId 3 gives
    // "3.ttf"; the default font ("-1") is the bold typeface.
    if (mCurrentTextModel != null) {
      File rootDir = AppStorageDirs.getFontDir();
      String fontPath = mCurrentTextModel.fontId + ".ttf";
      File ttfFile = new File(rootDir, fontPath);
      mCurrentTextModel.typeface = "-1".equals(mCurrentTextModel.fontId)
          ? Font.TYPEFACE_BOLD.getTypeface() : FontTypefaceCache.loadTypeface(ttfFile);

      mView.mEditText.setText(mCurrentTextModel.text);
      mView.mEditText.setTypeface(mCurrentTextModel.typeface);
      mView.mEditText.setTextColor(mCurrentTextModel.color);
      // Puts the cursor after the last character; this needs the model's text to be non-null.
      mView.mEditText.setSelection(mCurrentTextModel.text.length());
      mView.mEditText.setTag(R.id.edit_font_typeface_position_id, mCurrentTextModel.fontId);
    }

    // Runs the keyboard view's click handling only after the edit text has been filled, so that
    // handler sees the model's text.
    mView.mKeyboardView.performClick();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_SHOW",
        mKeyBoardClickEventListener);
    EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_HIDE",
        mKeyBoardClickEventListener);
    EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED",
        mKeyBoardEventListener);

    // Removes the height and the view reference so that no later reader gets entries from this
    // closed editor.
    CacheStorage.init();
    CacheStorage.remove("CACHE_EDIT_TEXT_KEYBOARD_HEIGHT");

    CacheStorage.init();
    CacheStorage.remove("CACHE_EDIT_TEXT_VIEW_INSTANCE");

    SoftInputUtil.hideInputMethod(getContext(), mView.mEditText);
  }

  /**
   * Publishes the same back event as onBackPressed, without needing an instance.
   */
  public static void postBackFragmentEvent() {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  /**
   * Any exception, such as a panel missing from mFragmentMap or a fragment that cannot be created,
   * is printed, and the panel change is dropped.
   */
  public final void showPanel(EditTextPanel panel) {
    try {
      FragmentManager fragmentManager = getAttachFragment().getChildFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

      if (mCurrentFragment != null) {
        fragmentTransaction.hide(mCurrentFragment);
      }

      // Reuse the panel's fragment if it was already added, otherwise create it
      Fragment fragment = fragmentManager.findFragmentByTag(panel.name());
      if (fragment != null) {
        fragmentTransaction.show(fragment);
      } else {
        Class<? extends BaseFragment> aClass = mFragmentMap.get(panel);
        fragment = aClass.newInstance();
        fragmentTransaction.add(R.id.edit_text_panel_fragment_container, fragment, panel.name());
      }
      // Recorded before the commit so that the next call hides this fragment first.
      mCurrentFragment = fragment;
      mCurrentPanel = panel;

      fragmentTransaction.commit();
      fragmentManager.executePendingTransactions();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }
}
