/*
 * Binds a sticker grid whose header cell is a search button and whose other cells are animated
 * stickers loaded from their URL. The header opens the search screen with the tab data held by the
 * presenter. A sticker cell becomes clickable once its image callback with the Animatable fires. A
 * click then fetches the sticker bytes again, writes them to a gif file and publishes a
 * new-sticker event carrying a model of the sticker. Both kinds of cell share one view holder and
 * layout.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.event.EventPublish;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.common.references.CloseableReference;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.loading.StickerLoadingListener;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.SearchActivity;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.view.StickerLoadingView;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

public final class StickerBoardViewAdapter extends KwaiRecyclerAdapter{

    /**
     * Supplies the host fragment and the tab id, name and keywords passed to the search screen.
     */
    StickerRecyclerPresenter presenter;

    public StickerBoardViewAdapter(StickerRecyclerPresenter recyclerPresenter) {
        presenter = recyclerPresenter;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(parent, R.layout.edit_sticker_board_fragment_item_layout);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(parent, R.layout.edit_sticker_board_fragment_item_layout);
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder baseHolder, int position, int headerPosition, Object model) {
        KwaiViewHolder holder = (KwaiViewHolder)baseHolder;
        // Header models must be Strings; any other type throws ClassCastException here.
        String headerDataModel = (String)model;
        KwaiImageView kwaiImageView = ((StickerViewHolder)holder).imageView;
        KwaiImg.with(kwaiImageView)
                .setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(R.drawable.ic_edit_sticker_search_logo)
                .into(kwaiImageView);
        // Each header bind sets the click handler again, so a recycled holder opens search with
        // the presenter's current tab values.
        kwaiImageView.setOnClickListener(v -> openSearch(v));
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder baseHolder, int position, int innerPosition, Object model) {
        KwaiViewHolder holder = (KwaiViewHolder)baseHolder;
        // Inner item models must be Giphy instances; anything else throws ClassCastException here.
        Giphy giphy = (Giphy)model;
        StickerViewHolder viewHolder = (StickerViewHolder)holder;
        KwaiImageView kwaiImageView = viewHolder.imageView;
        StickerLoadingView gifLoadingView = viewHolder.loadingView;
        StickerLoadingView placeholderLoadingView = viewHolder.placeholderView;

        // Gets both loading views and the Giphy. It is passed as the progress listener below and
        // is told of failures by the Throwable callback.
        StickerLoadingListener listener = new StickerLoadingListener(placeholderLoadingView, gifLoadingView, giphy);
        // A new listener is built on every bind and captures this holder's image view and Giphy,
        // so a click acts on the sticker last bound to the cell.
        BaseControllerListener<ImageInfo> resourceImageRequestListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // The click handler is installed only inside this callback, so a cell cannot be
                // clicked before it runs. The Animatable is cast only at click time; a null value
                // makes the save step below do nothing.
                kwaiImageView.setOnClickListener(v->{
                    AnimatedDrawable2 animatedDrawable = (AnimatedDrawable2) animatable;
                    KwaiImg.with(kwaiImageView).prefetchToByteBuffer(Uri.parse(giphy.getUrl()))
                            .subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                                @Override
                                public final void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                                }

                                @Override
                                public final void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                                    // The bytes are written first and the event is published only
                                    // after the save returns, so a failed save publishes nothing.
                                    // Any exception is printed and swallowed.
                                    PooledByteBuffer byteBuffer = null;
                                    CloseableReference<PooledByteBuffer> bufferRef = null;
                                    try {
                                        if (animatedDrawable != null) {
                                            bufferRef = dataSource.getResult();
                                            byteBuffer = bufferRef.get();
                                            PooledByteBufferInputStream inputStream = new PooledByteBufferInputStream(byteBuffer);
                                            // One timestamp serves both the model and the file
                                            // name; for example, id abc with time 42 gives
                                            // abc42.gif. Repeated saves of the same sticker
                                            // therefore get distinct files unless they land on the
                                            // same millisecond.
                                            long timestamp = System.currentTimeMillis();
                                            StickerModel model = new StickerModel(giphy.getId(),
                                                    giphy.getUrl(), animatedDrawable.getLoopDurationMs(), animatedDrawable.getIntrinsicWidth(), animatedDrawable.getIntrinsicHeight(), timestamp);

                                            String filePathName = AppStorageDirs.getDirectory();
                                            FileRenamer.copyToFile(inputStream, new File(filePathName, giphy.getId() + timestamp + ".gif"));
                                            EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD", model);
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        CloseableReference.closeSafely(bufferRef);
                                    }
                                }

                            }, UiThreadImmediateExecutorService.getInstance());
                });
            }

            @Override
            public final void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                listener.onLoadFailed();
                kwaiImageView.setOnClickListener(null);
            }
        };

        // The controller listener set here is what later enables clicks. Stickers use the small
        // cache choice, while the header logo uses the default one.
        kwaiImageView.setOnClickListener(null);
        KwaiImg.with(kwaiImageView)
                .setControllerListener(resourceImageRequestListener)
                .setErrorImage(R.drawable.ic_edit_sticker_load_failure)
                .setImageLoadProgressListener(listener)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .setAutoPlayAnimations(true)
                .load(giphy.getUrl())
                .into(kwaiImageView);
    }

    /**
     * Starts search from the presenter's fragment; the tab name and keywords are null when the
     * fragment had no bundle.
     */
    private void openSearch(View view) {
        SearchActivity.start(presenter.getAttachFragment(), presenter.mTabId, presenter.mTabName, presenter.mTabKeywords);
    }

    /**
     * Looks up the image view and the two loading views by id once per holder; a layout missing
     * any of these ids leaves that field null.
     */
    public final class StickerViewHolder extends KwaiViewHolder {

        private KwaiImageView imageView;
        private StickerLoadingView loadingView;
        private StickerLoadingView placeholderView;

        /**
         * @param parent         parent view group
         * @param layoutResource layout resource id
         */
        public StickerViewHolder(ViewGroup parent, int layoutResource) {
            super(parent, layoutResource);
            imageView = itemView.findViewById(R.id.sticker_fragment_item_image_view);
            loadingView = itemView.findViewById(R.id.sticker_fragment_item_image_view_loading);
            placeholderView = itemView.findViewById(R.id.sticker_fragment_item_image_view_loading_placeholder);
        }
    }
}
