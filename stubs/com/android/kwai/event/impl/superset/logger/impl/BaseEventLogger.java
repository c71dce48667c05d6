/* A stand-in of the com.android.kwai.event library's event builders, written from their callers:
 * each setter records its value under its own name, and log() hands the event to KwaiEvent. */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.KwaiEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseEventLogger<T extends BaseEventLogger<T>> {
  private final String mKind;
  private final Map<String, Object> mFields = new LinkedHashMap<>();

  protected BaseEventLogger(String kind) {
    mKind = kind;
  }

  @SuppressWarnings("unchecked")
  public T put(String name, Object value) {
    mFields.put(name, value);
    return (T) this;
  }

  public Map<String, Object> getFields() {
    return mFields;
  }

  public void log() {
    KwaiEvent.getIns().record(mKind, mFields);
  }

  public T action(Object v) { return put("action", v); }

  public T action2(Object v) { return put("action2", v); }

  public T authorId(Object v) { return put("authorId", v); }

  public T bufferDuration(Object v) { return put("bufferDuration", v); }

  public T contentPackage(Object v) { return put("contentPackage", v); }

  public T contentType(Object v) { return put("contentType", v); }

  public T coverDecodeMs(Object v) { return put("coverDecodeMs", v); }

  public T coverDownloadCostMs(Object v) { return put("coverDownloadCostMs", v); }

  public T coverFormat(Object v) { return put("coverFormat", v); }

  public T coverResolution(Object v) { return put("coverResolution", v); }

  public T coverSize(Object v) { return put("coverSize", v); }

  public T duration(Object v) { return put("duration", v); }

  public T elementPackage(Object v) { return put("elementPackage", v); }

  public T elementPackageAction(Object v) { return put("elementPackageAction", v); }

  public T elementPackageAction2(Object v) { return put("elementPackageAction2", v); }

  public T elementPackageName(Object v) { return put("elementPackageName", v); }

  public T elementPackageStatus(Object v) { return put("elementPackageStatus", v); }

  public T elementPackageType(Object v) { return put("elementPackageType", v); }

  public T elementPackageValue(Object v) { return put("elementPackageValue", v); }

  public T expTag(Object v) { return put("expTag", v); }

  public T extraMessage(Object v) { return put("extraMessage", v); }

  public T failureReason(Object v) { return put("failureReason", v); }

  public T feedType(Object v) { return put("feedType", v); }

  public T llsid(Object v) { return put("llsid", v); }

  public T mediaType(Object v) { return put("mediaType", v); }

  public T params(Object v) { return put("params", v); }

  public T photoId(Object v) { return put("photoId", v); }

  public T playUrl(Object v) { return put("playUrl", v); }

  public T playedDuration(Object v) { return put("playedDuration", v); }

  public T referElementPackage(Object v) { return put("referElementPackage", v); }

  public T referUrlPackage(Object v) { return put("referUrlPackage", v); }

  public T resultPackage(Object v) { return put("resultPackage", v); }

  public T sPhotoId(Object v) { return put("sPhotoId", v); }

  public T showIndexPlusOne(Object v) { return put("showIndexPlusOne", v); }

  public T showPosition(Object v) { return put("showPosition", v); }

  public T source(Object v) { return put("source", v); }

  public T status(Object v) { return put("status", v); }

  public T timeCost(Object v) { return put("timeCost", v); }

  public T type(Object v) { return put("type", v); }

  public T urlPackage(Object v) { return put("urlPackage", v); }

  public T urlPackagePage(Object v) { return put("urlPackagePage", v); }

  public T urlPackagePage2(Object v) { return put("urlPackagePage2", v); }

  public T urlPackageParams(Object v) { return put("urlPackageParams", v); }

  public T urlPackageSubPages(Object v) { return put("urlPackageSubPages", v); }

  public T urlParams(Object v) { return put("urlParams", v); }
}
