/*
 * Binds library photo items into a sectioned recycler list. Each inner item loads its image path
 * into a KwaiImageView with full caching, a placeholder and retry on failure. Tapping an item
 * shows a progress dialog and asks TranscodeHelper for an encode config. The presenter, the tapped
 * bean and the dialog are passed to PhotoSaveCallback as the callback. The adapter reads
 * its presenter's context only when a click happens.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.main.pick.helper.TranscodeHelper;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.PhotoSaveCallback;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class LibraryRecyclerAdapter extends KwaiRecyclerAdapter {
  public boolean enabled;
  LibraryRecyclerPresenter presenter;

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new ImageViewHolder(parent, R.layout.library_recycler_item_layout);
  }

  @Override
  public final void onBindInnerItemItemViewHolder(
      RecyclerView.ViewHolder holder, int position, int innerPosition, Object item) {
    // The casts assume this adapter only ever holds PickPhotoItemBean items and only creates
    // ImageViewHolder holders.
    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
    final PickPhotoItemBean bean = (PickPhotoItemBean) item;
    KwaiImg.with(imageViewHolder.image).setCacheType(IConfig.CacheType.FULL_CACHE)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setPlaceHolderImage(R.drawable.shape_image_place_holder)
        .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .setRetryEnable(true)
        .load(bean.getImagePath())
        .into(imageViewHolder.image);
    imageViewHolder.image.postInvalidate();
    // A new listener is set on every bind, so a recycled row always captures the bean it currently
    // shows.
    imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // If an EditPhotoActivity or EditVideoActivity is anywhere on the activity stack, the tap
        // does nothing, so a second editor is not opened on top of one already open.
        if (ActivityStack.indexOf(EditPhotoActivity.class) != -1
            || ActivityStack.indexOf(EditVideoActivity.class) != -1) {
          return;
        }

        BizProgressDialog progressDialog = new BizProgressDialog();
        // The dialog cannot be dismissed by tapping outside it, so it stays up while the encode
        // config is fetched.
        progressDialog.setCanceledOnTouchOutside(false);
        // The presenter's context must be a BaseActivity, because the dialog needs its support
        // fragment manager; any other context throws a ClassCastException here.
        progressDialog.show(((BaseActivity) presenter.getContext()).getSupportFragmentManager(),
            "library_download_dialog");
        TranscodeHelper.loadEncodeConfig(presenter.getContext(),
            new PhotoSaveCallback(presenter, bean, progressDialog));
      }
    });
  }


  public LibraryRecyclerAdapter(LibraryRecyclerPresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Holds the inflated row and its image view, looked up once when the holder is created.
   */
  public static final class ImageViewHolder extends KwaiViewHolder {
    private KwaiImageView image;

    public ImageViewHolder(ViewGroup parent, int id) {
      super(LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
      image = (KwaiImageView) itemView.findViewById(R.id.library_recycler_img_item);
    }
  }
}
