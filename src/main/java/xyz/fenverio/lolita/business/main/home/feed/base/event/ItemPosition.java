/*
 * Holds one feed cover's load measurements for a list position. FeedRequestListener writes the
 * public fields as image request callbacks arrive, and the controller listeners later call toData
 * to turn them into a RealShowLogParams for the real-show report.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.event;

import android.os.SystemClock;
import android.text.TextUtils;

import com.yxcorp.gifshow.log.utils.CollectionUtils;

import java.util.List;

/**
 * @description 记录封面图片加载过程中的耗时、大小、格式等信息，用于真实曝光打点
 */
public final class ItemPosition {

  /**
   * @description 图片请求的id
   */
  public String imageUrl;

  /**
   * @description 解码耗时
   */
  public long decodeTime;

  /**
   * @description Item 请求耗时
   */
  public long fetchTime;

  /**
   * @description 图片大小
   */
  public String imageSizeText = "";

  /**
   * @description 图片格式
   */
  public String imageFormat = "";

  /**
   * @description 分辨率
   */
  public String requestedSize = "";

  /**
   * @description 展示位置
   */
  private int position;

  /**
   * @description 开始计时的时间，DecodeProducer开始时会重置
   */
  public long startTime;

  public ItemPosition(int position) {
    this.position = position;
    // Taken at construction so a start time exists before decoding begins; FeedRequestListener
    // overwrites it when the decode step starts.
    this.startTime = SystemClock.elapsedRealtime();
  }

  /**
   * @description 在Facebook定义的图片格式中查找对应的名称
   */
  private String resolveFormat() {
    if (TextUtils.isEmpty(imageFormat)) {
      return "";
    }

    List<com.facebook.imageformat.ImageFormat> list = com.facebook.imageformat.DefaultImageFormats.getDefaultFormats();

    // 没有可对比的格式时直接返回
    if (CollectionUtils.isEmpty(list)) {
      return imageFormat;
    }
    // Returns the file extension of the first format whose name equals imageFormat; with no match the raw
    // imageFormat text passes through unchanged.
    for (com.facebook.imageformat.ImageFormat next : list) {
      if (TextUtils.equals(imageFormat, next.getName())) {
        return next.getFileExtension();
      }
    }
    return imageFormat;
  }

  /**
   * @description 获取以KB为单位的图片大小
   */
  private long getSizeKb() {
    long number = 0;
    try {
      // A null or non-numeric size throws and falls back to 0.
      number = Long.valueOf(imageSizeText);
    } catch (Exception e) {
      number = 0;
    }

    // Integer division by 1000, so "153600" becomes 153 and anything under 1000 becomes 0.
    return number / 1000;
  }

  public final RealShowLogParams toData() {
    return new RealShowLogParams(resolveFormat(), fetchTime, requestedSize, decodeTime,
        getSizeKb(), position);
  }
}
