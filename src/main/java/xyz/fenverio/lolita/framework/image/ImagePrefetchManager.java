/*
 * Fetches the covers of a new page of feeds into Fresco's disk cache ahead of display, so rows
 * show at once when they scroll in.
 */
package xyz.fenverio.lolita.framework.image;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public class ImagePrefetchManager {
    private final Context mContext;

    public ImagePrefetchManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void prefetch(List<Feed> feeds) {
        if (feeds == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        for (Feed feed : feeds) {
            String cover = feed.getPhoto() == null ? null : feed.getPhoto().coverUrl;
            if (!TextUtils.isEmpty(cover)) {
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(cover), mContext);
            }
        }
    }
}
