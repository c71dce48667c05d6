/*
 * Binds FrameBean items into a strip of video frame thumbnails. Each item view takes its width
 * from a dimension resource, or from the bean's fixed width when useFixedWidth is set. That same
 * width and height are passed as decode resize options, so the image is loaded at the size it is
 * shown. The frame is read from the local file named by framePath, and a dark placeholder shows
 * while it loads and on error.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;

/**
 * @desc : 视频截取的Adapter 应该设置data
 */
public final class FrameAdapter extends KwaiRecyclerAdapter {

  /**
   * 图片的ViewHolder
   */
  static final class FrameViewHolder extends KwaiViewHolder {

    private KwaiImageView imageView;

    public FrameViewHolder(ViewGroup parent, int layoutResId) {
      super(parent, layoutResId);
      imageView = (KwaiImageView) findViewById(R.id.video_frame_item_im);
    }
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position,
      int innerPosition, Object data) {
    // The data must be a FrameBean and the holder must come from onCreateInnerItemViewHolder; any
    // other type throws ClassCastException.
    FrameBean frameBean = (FrameBean) data;
    FrameViewHolder viewHolder = (FrameViewHolder) holder;

    Context context = viewHolder.imageView.getContext();
    int width = (int) context.getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_width);
    int height = (int) context.getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_height);
    // Example: with useFixedWidth set and fixedWidth 40, the item is laid out 40 px wide and the
    // image is resized to 40 by the dimension height. The height always comes from the dimension.
    if (frameBean.useFixedWidth) {
      width = frameBean.fixedWidth;
    }

    //设置左右的内容大小
    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
    layoutParams.width = width;
    holder.itemView.setLayoutParams(layoutParams);

    KwaiImg.with(viewHolder.imageView).setResizeOptions(new ResizeOptions(width, height))
        .setErrorImage(R.drawable.shape_image_place_holder_dark)
        .setPlaceHolderImage(R.drawable.shape_image_place_holder_dark)
        .load(new File(frameBean.framePath))
        .into(viewHolder.imageView);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new FrameViewHolder(parent, R.layout.video_frame_item_layout);
  }
}
