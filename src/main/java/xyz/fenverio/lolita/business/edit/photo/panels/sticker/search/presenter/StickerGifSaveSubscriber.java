/*
 * Image-pipeline data subscriber for saving a picked animated sticker. When the encoded bytes of
 * the sticker arrive, it copies them into a .gif in the app's sticker directory. It then builds a
 * StickerModel from the item's id and url, the animated drawable's intrinsic size and the current
 * time, publishes the model under EVENT_STICKER_NEW_STICKER_ADD and finishes the search activity
 * through the presenter's view context.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

public final class StickerGifSaveSubscriber
    extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
  final StickerSearchRecyclerPresenter presenter;
  final com.facebook.fresco.animation.drawable.AnimatedDrawable2 animatedDrawable;
  final Giphy giphy;

  public StickerGifSaveSubscriber(
      StickerSearchRecyclerPresenter presenter,
      com.facebook.fresco.animation.drawable.AnimatedDrawable2 animatedDrawable, Giphy giphy) {
    this.presenter = presenter;
    this.animatedDrawable = animatedDrawable;
    this.giphy = giphy;
  }

  /**
   * Failures are ignored: nothing is saved, nothing is published and the page stays open.
   */
  @Override
  public final void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
  }

  @Override
  public final void onNewResultImpl(
      DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
    try {
      // Without a drawable nothing is written or published.
      if (animatedDrawable != null) {
        CloseableReference<PooledByteBuffer> result = dataSource.getResult();
        PooledByteBufferInputStream byteBufferInputStream =
            new PooledByteBufferInputStream(result.get());
        try {
          // One timestamp feeds both the model and the file name; for example, id "abc" at time 1000
          // gives "abc1000.gif", so saving the same sticker twice makes two files.
          long nowTime = System.currentTimeMillis();
          StickerModel stickerModel = new StickerModel(giphy.getId(), giphy.getUrl(),
              animatedDrawable.getLoopDurationMs(), animatedDrawable.getIntrinsicWidth(),
              animatedDrawable.getIntrinsicHeight(), nowTime);
          FileRenamer.copyToFile(byteBufferInputStream,
              new File(AppStorageDirs.getStickerDir(), giphy.getId() + nowTime + ".gif"));
          // Published only after the copy returns, so listeners get the model once the file has been
          // written.
          EventPublish.publish(
              "EVENT_STICKER_NEW_STICKER_ADD", stickerModel);
          ((BaseActivity) (presenter.mView).getContext()).finish();
        } finally {
          CloseableReference.closeSafely(result);
        }
      }
    } catch (Exception e) {
      // Any exception from reading, copying or the activity cast is printed and swallowed, and the
      // activity then stays open.
      e.printStackTrace();
    }
  }
}
