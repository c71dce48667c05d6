/*
 * Binds each search result to an image cell that loads and autoplays its URL through the image
 * library. A tap only saves something once the final image is set. The bind first clears the
 * cell's click listener. onFinalImageSet then installs one that fetches the URL's bytes again into
 * a byte buffer. It hands them to StickerGifSaveSubscriber, together with the presenter, the
 * loaded animation and the result.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerGifSaveSubscriber;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;

/** The search results grid; once a GIF has loaded, a tap saves it as a picked sticker. */
public class StickerSearchViewAdapter
        extends KwaiRecyclerAdapter<KwaiViewHolder, Object, Giphy, Object> {
    /**
     * Given to each save subscriber so a saved sticker reaches the results presenter.
     */
    private final StickerSearchRecyclerPresenter mPresenter;

    public StickerSearchViewAdapter(StickerSearchRecyclerPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // Result cells reuse the sticker board's item layout, so they must contain
        // sticker_fragment_item_image_view.
        return new KwaiViewHolder(parent, R.layout.edit_sticker_board_fragment_item_layout);
    }

    @Override
    public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
            Giphy giphy) {
        KwaiImageView imageView = holder.findViewById(R.id.sticker_fragment_item_image_view);
        // Holders are recycled, so the previous item's listener is removed. Otherwise a tap before
        // this image loads would save the earlier result.
        imageView.setOnClickListener(null);
        KwaiImg.with(imageView)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // The tap prefetches the URL into a byte buffer and subscribes on the
                        // UI-thread executor. The animatable from this load is cast to
                        // AnimatedDrawable2 for the subscriber.
                        imageView.setOnClickListener(v -> KwaiImg.with(imageView)
                                .prefetchToByteBuffer(Uri.parse(giphy.getUrl()))
                                .subscribe(new StickerGifSaveSubscriber(mPresenter,
                                        (AnimatedDrawable2) animatable, giphy),
                                        UiThreadImmediateExecutorService.getInstance()));
                    }
                })
                .setErrorImage(R.drawable.ic_edit_sticker_load_failure)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .setAutoPlayAnimations(true)
                .load(giphy.getUrl())
                .into(imageView);
    }
}
