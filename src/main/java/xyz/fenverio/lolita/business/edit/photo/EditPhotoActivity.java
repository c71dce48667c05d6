/*
 * Opens a photo editing screen for one file path and wires its preview, top bar and switcher
 * presenters to their views. start puts the path into an intent extra, parseBundle reads it back
 * and closes the screen when it is missing, and initObjects hands the same path to the preview and
 * switcher presenters. initData seeds a sticker count of zero in the shared cache, and onDestroy
 * removes that count and clears cached thumbnail frames, so no count outlives the screen.
 */
package xyz.fenverio.lolita.business.edit.photo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditPreviewPresenter;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditSwitcherPresenter;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditPreviewViewProxy;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditTopBarViewProxy;
import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class EditPhotoActivity extends AppBaseActivity implements IBaseView {
  private String photoPath;

  /**
   * Launches the screen; the path travels under the EXTRA_PHOTO_PATH key that parseBundle reads.
   */
  public static void start(Context context, String photoPath) {
    Intent intent = new Intent(context, EditPhotoActivity.class);
    // An Application context has no task of its own, so starting an activity from it needs
    // FLAG_ACTIVITY_NEW_TASK.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("EXTRA_PHOTO_PATH", photoPath);
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.edit_activity_layout;
  }

  @Override
  public int getTitleBarMode() {
    return 0;
  }

  @Override
  public int getTopBarViewId() {
    return R.id.edit_top_bar_root_view;
  }

  @Override
  public boolean onBackPressedCall() {
    return false;
  }

  @Override
  public boolean isClearFragmentsInBundle() {
    return true;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    if (bundle != null) {
      photoPath = bundle.getString("EXTRA_PHOTO_PATH");
    }
    // Covers both a null bundle and a missing or empty extra: without a path there is nothing to
    // edit, so the activity finishes.
    if (TextUtils.isEmpty(photoPath)) {
      finish();
    }
  }

  @Override
  public void findViews() {
    super.findViews();
  }

  @Override
  public void initData() {
    super.initData();
    CacheStorage.getInstance().put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 0);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CacheStorage.getInstance().remove("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
    ThumbnailFetcher.cleanFrameCache();
  }

  @Override
  public void initObjects() {
    EditPreviewViewProxy previewViewProxy = new EditPreviewViewProxy(this,
        R.id.edit_preview_view);
    new EditPreviewPresenter(previewViewProxy, photoPath);

    EditTopBarViewProxy topBarViewProxy = new EditTopBarViewProxy(this,
        R.id.edit_top_bar_view);
    new EditTopBarPresenter(topBarViewProxy);

    new EditSwitcherPresenter(this, photoPath);
  }
}
