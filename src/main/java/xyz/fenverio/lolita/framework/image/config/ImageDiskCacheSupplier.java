/*
 * Fresco's bitmap memory cache limits: a quarter of the app's heap class (at most 64 MB), 256
 * entries, a quarter of that size for the eviction queue and entries of at most 1/8 of the cache.
 */
package xyz.fenverio.lolita.framework.image.config;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImageDiskCacheSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager mActivityManager;

    public ImageDiskCacheSupplier(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public MemoryCacheParams get() {
        int heap = Math.min(mActivityManager.getMemoryClass(), 256) * 1024 * 1024;
        int maxSize = Math.min(heap / 4, 64 * 1024 * 1024);
        return new MemoryCacheParams(maxSize, 256, maxSize / 4, Integer.MAX_VALUE, maxSize / 8);
    }
}
