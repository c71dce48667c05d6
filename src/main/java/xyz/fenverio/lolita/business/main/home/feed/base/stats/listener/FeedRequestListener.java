/*
 * Fills the shared ItemPosition from image request callbacks. The four-argument a remembers the
 * request id, and the two-argument a restarts the clock when the decode step starts. The
 * three-argument a then copies fetch and decode results, but only for that same request id.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.stats.listener;

import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;

/**
 * @description 记录Fresco加载封面图片时各个Producer的耗时、大小和格式
 */
public final class FeedRequestListener extends BaseRequestListener {

  private ItemPosition timing;

  public FeedRequestListener(ItemPosition timing) {
    this.timing = timing;
  }

  @Override
  public final void onRequestStart(ImageRequest request, Object callerContextObject, String requestId,
      boolean isBitmapAccessRequested) {
    super.onRequestStart(request, callerContextObject, requestId, isBitmapAccessRequested);
    // The field named imageUrl holds the request id, which the three-argument a compares against
    // to ignore other requests.
    timing.imageUrl = requestId;
  }

  @Override
  public final void onProducerStart(String requestId, String producerName) {
    super.onProducerStart(requestId, producerName);
    // 解码开始时重新计时
    if ("DecodeProducer".equalsIgnoreCase(producerName)) {
      timing.startTime = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public final void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
    super.onProducerFinishWithSuccess(requestId, producerName, extraMap);

    if (!TextUtils.equals(timing.imageUrl, requestId) || extraMap == null) {
      // Anyway, only report for the requested image.
      return;
    }

    if (TextUtils.equals(producerName, "NetworkFetchProducer")) {
      try {
        // A missing or non-numeric fetch_time leaves the previous fetchTime; image_size is stored
        // even when null.
        timing.fetchTime = Long.valueOf(extraMap.get("fetch_time"));
      } catch (Exception e) {
        // Just skip it.
      }

      timing.imageSizeText = extraMap.get("image_size");
    }

    if (TextUtils.equals(producerName, "DecodeProducer")) {
      try {
        // Time since the restart minus queueTime, e.g. now 1300, startTime 1000 and queueTime 50
        // give 250.
        timing.decodeTime = SystemClock.elapsedRealtime() - Long.valueOf(extraMap.get("queueTime"))
            - timing.startTime;
      } catch (Exception e) {
        // Just skip it.
      }
      timing.imageFormat = extraMap.get("imageFormat");
      timing.requestedSize = extraMap.get("requestedImageSize");
    }
  }

  @Override
  public final boolean requiresExtraMap(String requestId) {
    // Always true, whatever the request id.
    return true;
  }
}
