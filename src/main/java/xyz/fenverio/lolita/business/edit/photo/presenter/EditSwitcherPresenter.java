/*
 * Drives the photo editor's bottom tool panels as a stack of fragments in the activity's support
 * fragment manager. onCreate opens the Root panel with the file path. It then listens on the event
 * bus: a forward event adds the requested tool's fragment, hides the root panel and hides the top
 * bar, and a back event pops one level, showing the root and top bar again on return to Root. Each
 * tool's enum name is used as the map key, the fragment tag and the back stack entry name, which
 * is how popping recovers the current tool. At the root level, back opens an exit dialog;
 * confirming it releases the cached CropContext and finishes the activity.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.dialog.KwaiDialog;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomToolArgs;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.CanvasPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.EditCropFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.StickerPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.EditTextFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.ToolPanelFragment;

public class EditSwitcherPresenter extends BasePresenter<EditPhotoActivity> {

  /**
   * Maps a BottomTool name to the fragment class created the first time that tool is shown;
   * onCreate fills it before the first showTool call.
   */
  private Map<String, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();
  /**
   * The Root panel fragment, kept so other panels can hide it and a pop back to Root can show it
   * again.
   */
  private Fragment mRootBottomFragment;
  /**
   * Tool whose panel is on top; null until the first showTool, and used to ignore a repeated
   * request for the same tool.
   */
  private BottomTool mCurrentBottomTool;
  private String mFilePath;

  /**
   * Handles both tool events; after moving forward it publishes false on the top bar switch, which
   * EditTopBarPresenter's listener turns into INVISIBLE.
   */
  private IEventListener<BottomToolArgs> mChangeToolFragmentListener = (key, value) -> {
    switch (key) {
      case "EVENT_EDIT_TOOL_FORWARD_FRAGMENT":
        showTool(value);
        EventPublish.publish("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", false);
        break;
      case "EVENT_EDIT_TOOL_BACK_FRAGMENT":
        popToolFragment();
        break;
      default:
        break;
    }
    return false;
  };

  public EditSwitcherPresenter(EditPhotoActivity view, String filePath) {
    super(view);
    mFilePath = filePath;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mFragmentMap.clear();
    mFragmentMap.put(BottomTool.Root.name(), ToolPanelFragment.class);
    mFragmentMap.put(BottomTool.Canvas.name(), CanvasPanelFragment.class);
    mFragmentMap.put(BottomTool.Text.name(), EditTextFragment.class);
    mFragmentMap.put(BottomTool.Crop.name(), EditCropFragment.class);
    mFragmentMap.put(BottomTool.Sticker.name(), StickerPanelFragment.class);

    // The Root arguments carry the file path under "file_path"; the bundle is non-empty, so
    // showTool sets it as the fragment's arguments.
    Bundle bundle = new Bundle();
    bundle.putString("file_path", mFilePath);
    BottomToolArgs args = new BottomToolArgs(BottomTool.Root, bundle);
    showTool(args);
    registerObserver();
  }

  private void registerObserver() {
    EventPublish.register("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.register("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the same listener instance from both events, so the bus stops calling this
    // presenter after destroy.
    unRegisterObserver();
  }

  private void unRegisterObserver() {
    EventPublish.unRegister("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
  }

  /**
   * 返回按钮：回到根目录时做一些UI操作
   */
  private void popToolFragment() {
    FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
    // A count of one or less means only the Root entry, or nothing, is on the stack, so going back
    // would leave the editor: ask the user first.
    if (fragmentManager.getBackStackEntryCount() <= 1) {
      new KwaiDialog.Builder(getContext())
          .content(getString(R.string.dialog_edit_retain_user_content_text))
          .positiveButton(getString(R.string.dialog_confirm_text_btn)
              , dialog -> confirmExit(dialog)).negativeButton(
              getString(R.string.dialog_cancel_text_btn)
              , dialog -> cancelExit(dialog)).show();
    } else {
      // Pops synchronously so the count and top entry read next already reflect the pop; with a
      // stack of Root then Text, the top becomes the entry named "Root" and the current tool
      // becomes Root.
      fragmentManager.popBackStackImmediate();
      final FragmentManager.BackStackEntry backEntry =
          fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
      if (null != backEntry) {
        // Entry names come from tool.name() in showTool, so valueOf maps them back to the enum.
        mCurrentBottomTool = BottomTool.valueOf(backEntry.getName());
      }

      // Back at Root: show the top bar again and un-hide the root panel that showTool hid.
      if (mCurrentBottomTool == BottomTool.Root) {
        EventPublish.publish("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", true);
        if (null != mRootBottomFragment) {
          final FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.show(mRootBottomFragment);
          transaction.commit();
          fragmentManager.executePendingTransactions();
        }
      }
    }
  }

  /**
   * 确认
   */
  private void confirmExit(Dialog dialog) {
    dialog.dismiss();

    // Releases the editor CropContext shared through CacheStorage and drops it from the cache
    // before finishing, so later lookups of that key find no entry.
    CacheStorage.getInstance();
    final CropContext controller = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    if (null != controller) {
      controller.release();
      CacheStorage.getInstance();
      CacheStorage.remove("CACHE_EDIT_SDK_CONTROLLER");
    }
    ((BaseActivity) getContext()).finish();
  }

  /**
   * 取消 不处理
   */
  private static void cancelExit(Dialog dialog) {
    dialog.dismiss();
  }

  private void showTool(BottomToolArgs toolArgs) {
    final BottomTool tool = toolArgs.tool;
    // Asking for the tool already on top does nothing, so repeated forward events add no duplicate
    // stack entries.
    if (mCurrentBottomTool == tool) {
      return;
    }

    // A tool with no container layout id has nowhere to be placed and is ignored.
    if (0 == tool.contentLayoutResId) {
      return;
    }

    final FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
    final FragmentTransaction transaction = fragmentManager.beginTransaction();

    // Reuses a fragment still registered under the tool's tag, otherwise creates one by reflection
    // from mFragmentMap.
    Fragment fragment = fragmentManager.findFragmentByTag(tool.name());
    try {
      if (null == fragment) {
        fragment = mFragmentMap.get(tool.name()).newInstance();
      }

      // Arguments are set only when non-empty extras are given; otherwise a reused fragment keeps
      // the arguments it already had.
      if (null != toolArgs.extras && !toolArgs.extras.isEmpty()) {
        fragment.setArguments(toolArgs.extras);
      }

      transaction.add(tool.contentLayoutResId, fragment, tool.name());
      mCurrentBottomTool = tool;

      if (mCurrentBottomTool == BottomTool.Root) {
        mRootBottomFragment = fragment;
      } else {
        // Each non-root panel hides the root panel in the same transaction, so popping this entry
        // reverses both the add and the hide.
        transaction.hide(mRootBottomFragment);
      }

      // The entry name is the tool name; popToolFragment reads it back to learn the current tool.
      transaction.addToBackStack(tool.name());
      transaction.commit();
      // Runs the commit now, so the fragment and back stack are updated before this method
      // returns.
      fragmentManager.executePendingTransactions();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    final FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
    // Back reaches the exit dialog here only at the root level.
    if (fragmentManager.getBackStackEntryCount() <= 1) {
      popToolFragment();
    }
  }
}
