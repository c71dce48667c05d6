/*
 * Adapts the font list to a RecyclerView with three row kinds: a default-font row, regular font
 * rows with a preview image, and a load-more footer. The bound data picks the row kind: isDefault
 * selects the default layout through a packed view type, and FontLoadMoreBean.isLoading drives the
 * footer spinner. Regular rows show a preview image from the bean's URL, plus a state icon or
 * progress bar that follows the download status and selection. Taps on either row kind go to the
 * presenter's onFontItemClicked with the bean.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontLoadMoreBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;

public final class EditTextFontAdapter extends KwaiRecyclerAdapter {
    private EditTextFontRecyclerPresenter presenter;

    public EditTextFontAdapter(EditTextFontRecyclerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final int getInnerItemViewType(int position) {
        // 1001: the default font item
        if(((FontBean)getInnerItemDataList().get(position)).isDefault()) {
            return KwaiViewType.makeKwaiViewType(1001, 8192);
        }
        return super.getInnerItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new LoadMoreViewHolder(parent,R.layout.edit_text_font_typeface_loading_item_layout);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // getOriginViewType unpacks the code packed in getInnerItemViewType; any other type gets
        // the regular font layout.
        if(KwaiViewType.getOriginViewType(viewType) == 1001) {
            return new DefaultItemViewHolder(parent, R.layout.edit_text_font_typeface_item_default_layout);
        }
        return new ItemViewHolder(parent, R.layout.edit_text_font_typeface_item_layout);
    }

    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position, int footerPosition, Object data) {
        // The footer data must be a FontLoadMoreBean; its spinner shows only while isLoading is
        // true and is removed from layout otherwise.
        if(((FontLoadMoreBean) data).isLoading()) {
            ((LoadMoreViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            ((LoadMoreViewHolder)holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, final int position, final int innerPosition, Object data) {
        final FontBean bean = ((FontBean)data);
        // Chooses the branch from the holder's view type, which matches the holder class created
        // for it, so the casts below hold.
        if(KwaiViewType.getOriginViewType(holder.getItemViewType()) == 1001) {
            DefaultItemViewHolder itemViewHolder = (DefaultItemViewHolder)holder;
            if (bean.isSelected()) {
                itemViewHolder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected
                // rows keep the same layout.
                itemViewHolder.stateIcon.setVisibility(View.INVISIBLE);
            }
            // The listener captures this bind's bean, and rebinding a recycled holder replaces the
            // listener, so a tap reports the bean currently shown.
            itemViewHolder.itemView.setOnClickListener(v -> onDefaultItemClick(innerPosition, bean, v));
        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            // The width is reset to 100dp on every bind, so a recycled holder does not keep the
            // width from its previous preview; at a display density of 2.0 this gives 200 pixels.
            itemViewHolder.image.getLayoutParams().width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, presenter.getContext().getResources().getDisplayMetrics());
            itemViewHolder.image.requestLayout();
            KwaiImg kwaiImag = KwaiImg.with(itemViewHolder.image)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setRetryEnable(true)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setControllerListener(new BaseControllerListener() {
                        @Override
                        public final void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            ImageInfo info = (ImageInfo) imageInfo;
                            // After the final image is set, the width is replaced with a value
                            // from the image info, so the 100dp width above lasts only while the
                            // placeholder shows.
                            itemViewHolder.image.getLayoutParams().width = info.getWidth();
                            itemViewHolder.image.requestLayout();
                        }
                    })
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setPlaceHolderImage(R.drawable.ic_edit_text_font_typeface_loading);


            // scale type depends on the layout direction of the locale
            if(RtlUtil.isRtlByLocale()) {
                kwaiImag.setScaleType(ScalingUtils.ScaleType.FIT_END);
            } else {
                kwaiImag.setScaleType(ScalingUtils.ScaleType.FIT_START);
            }

            kwaiImag.load(bean.getImgUrl()).into(itemViewHolder.image);

            // Download status picks the state view: NoDownload shows the no-download icon,
            // Downloaded shows the selected icon only when the bean is selected, and any other
            // status shows the progress bar instead of the icon.
            if (bean.getDownloadStatus() == FontBean.DownloadStatus.NoDownload) {
                itemViewHolder.stateProgressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.stateIcon.setVisibility(View.VISIBLE);
                itemViewHolder.stateIcon.setImageResource(R.drawable.ic_edit_text_font_no_download);
            } else if ((bean.getDownloadStatus() == FontBean.DownloadStatus.Downloaded)) {
                if (bean.isSelected()) {
                    itemViewHolder.stateIcon.setImageResource(R.drawable.ic_edit_text_font_selected);
                    itemViewHolder.stateIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.stateProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    itemViewHolder.stateIcon.setVisibility(View.INVISIBLE);
                    itemViewHolder.stateProgressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                itemViewHolder.stateIcon.setVisibility(View.INVISIBLE);
                itemViewHolder.stateProgressBar.setVisibility(View.VISIBLE);
            }
            itemViewHolder.itemView.setOnClickListener(v -> onFontItemClick(innerPosition, bean, v));
        }
    }

    /**
     * Both click handlers pass only the bean on, so the presenter handles default and regular rows
     * through the same onFontItemClicked call.
     */
    private void onDefaultItemClick(int position, FontBean data, View view) {
        presenter.onFontItemClicked(data);
    }

    private void onFontItemClick(int position, FontBean data, View view) {
        presenter.onFontItemClicked(data);
    }

    /**
     * Holds the preview image and the two state views that the bind method toggles by download
     * status and selection.
     */
    public static final class ItemViewHolder extends KwaiViewHolder {
        KwaiImageView image = findViewById(R.id.edit_text_font_item_image);
        private ImageView stateIcon = findViewById(R.id.edit_text_font_item_state_icon);
        private KwaiProgressBar stateProgressBar = findViewById(R.id.edit_text_font_item_state_progress_bar);

        public ItemViewHolder(ViewGroup root, int layoutId) {
            super(root, layoutId);
        }
    }

    /**
     * Holds only the state icon, shown when the default font is selected.
     */
    public static final class DefaultItemViewHolder extends KwaiViewHolder {
        private ImageView stateIcon =  findViewById(R.id.edit_text_font_item_state_icon);

        public DefaultItemViewHolder(ViewGroup root, int layoutId) {
            super(root, layoutId);
        }
    }

    /**
     * Footer row whose spinner follows FontLoadMoreBean.isLoading.
     */
    public static final class LoadMoreViewHolder extends KwaiViewHolder {
        private KwaiProgressBar progressBar = findViewById(R.id.edit_text_font_loading_progressbar);

        public LoadMoreViewHolder(ViewGroup root, int layoutId) {
            super(root, layoutId);
        }
    }
}
