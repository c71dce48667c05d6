/*
 * Shows one sticker cell's load progress. The constructor resets the GIF arc to zero and shows
 * both views, so a new listener is needed for each load, before any progress arrives. onProgress
 * moves the arc and hides both views once the level is full, and onLoadFailed hides them right
 * away.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.loading;

import android.view.View;

import com.kwai.android.image.interfaces.ImageLoadProgressListener;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.view.StickerLoadingView;

/** Shows a sticker cell's load progress on its arc; both arcs go once the load ends or fails. */
public class StickerLoadingListener implements ImageLoadProgressListener {
    private final StickerLoadingView mPlaceholderView;
    private final StickerLoadingView mGifView;
    private final Giphy mGiphy;

    public StickerLoadingListener(StickerLoadingView placeholderView, StickerLoadingView gifView,
            Giphy giphy) {
        mPlaceholderView = placeholderView;
        mGifView = gifView;
        mGiphy = giphy;
        mGifView.setPercent(0);
        mGifView.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.VISIBLE);
    }

    /** level runs 0..10000 as Drawable levels do. */
    @Override
    public void onProgress(int level) {
        // The level is passed as a fraction, so a level of 2500 gives 0.25.
        mGifView.setPercent(level / 10000.0);
        // The test is >= rather than ==, so any level at or above 10000 also hides both views.
        if (level >= 10000) {
            mGifView.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.GONE);
        }
    }

    public void onLoadFailed() {
        mGifView.setVisibility(View.GONE);
        mPlaceholderView.setVisibility(View.GONE);
    }
}
