/*
 * Holds one page's identity, parameters and timing. The creation time is set in the constructor,
 * and the enter and leave times are set later through onEnter and onLeave. The timing fields use
 * -1 to mean not set, and hasEnteredOnce, hasEnteredOrResumed, isLeaved and getStayLength all
 * derive their results from them. ActivityPageRecord calls update with later events of the same
 * identity and calls onEnter and onLeave as pages are shown and left.
 */
package com.kwai.kanas.page;

import android.os.SystemClock;
import android.support.annotation.Keep;

import com.kwai.kanas.model.CommonParams;
import com.kwai.kanas.model.PageEvent;

import java.util.UUID;

/**
 * 页面记录
 */
@Keep
public class PageRecord {
  public final UUID uuid;
  public final String name;
  public final String identity;
  /**
   * The page that was current when this one was created; toString prints it recursively, so the
   * whole chain appears.
   */
  public final PageRecord referPage;
  private String mParams;
  private String mDetails;
  /**
   * 页面进入时间
   */
  private long mEnterTime = -1;
  private long mCreatedTime = -1;
  /**
   * 成功初始化一次页面的时间
   */
  private long mCreatePageCost = -1;
  /**
   * 页面退出时间
   */
  private long mLeaveTime = -1;

  /**
   * Package-private link to the owning activity record; ActivityPageRecord sets it to itself after
   * passing null.
   */
  ActivityPageRecord mActivityPageRecord;

  private PageElement mElement;
  private int mPageType;
  private int mActionType;
  private CommonParams mCommonParams;

  public PageRecord(
      ActivityPageRecord activityPageRecord, PageEvent pageEvent, PageRecord referPage, Long createTime) {
    this.name = pageEvent.getName();
    this.identity = pageEvent.getIdentity();
    this.referPage = referPage;
    uuid = UUID.randomUUID();
    // The override and the default both use elapsedRealtime, so time differences stay valid
    // durations in milliseconds.
    mCreatedTime = createTime != null ? createTime : SystemClock.elapsedRealtime();
    this.mActivityPageRecord = activityPageRecord;
    mParams = pageEvent.getParams();
    mDetails = pageEvent.getDetails();
    mPageType = pageEvent.getPageType();
    mActionType = pageEvent.getActionType();
    // Copies category, sub-category, encryption and priority from the event into a new
    // CommonParams.
    mCommonParams = CommonParams.builder()
        .category(pageEvent.getCommonParams().getCategory())
        .subCategory(pageEvent.getCommonParams().getSubCategory())
        .encryption(pageEvent.getCommonParams().getEncryption())
        .priority(pageEvent.getCommonParams().getPriority())
        .build();
  }

  public void update(PageEvent event) {
    // A null params or details value keeps the earlier one, but the action type is always
    // overwritten.
    if (event.getParams() != null) {
      mParams = event.getParams();
    }
    if (event.getDetails() != null) {
      mDetails = event.getDetails();
    }
    mActionType = event.getActionType();
  }

  public void onEnter(long time) {
    mEnterTime = time;
    // The first enter stores the create cost, for example created at 1000 and entered at 1250
    // gives 250. Later enters reset the leave time to -1 so the page counts as shown again.
    if (mCreatePageCost < 0) {
      mCreatePageCost = mEnterTime - mCreatedTime;
    } else {
      mLeaveTime = -1;
    }
  }

  public void onLeave(long time) {
    this.mLeaveTime = time;
  }

  public boolean hasEnteredOnce() {
    // Stays false until the first onEnter, because the enter time starts at -1.
    return mEnterTime > 0;
  }

  public boolean hasEnteredOrResumed() {
    // True after an enter with no leave since; a leave sets the leave time, and the next onEnter
    // clears it again.
    return mEnterTime > 0 && mLeaveTime < 0;
  }

  public boolean isLeaved() {
    return mLeaveTime > mEnterTime;
  }

  public long getCreatePageCost() {
    return mCreatePageCost;
  }

  public String getParams() {
    return mParams;
  }

  public long getStayLength() {
    // Only meaningful after onLeave; before that the leave time is -1, so an enter at 5000 gives
    // -5001.
    return mLeaveTime - mEnterTime;
  }

  public String getDetails() {
    return mDetails;
  }

  public void setElement(PageElement element) {
    this.mElement = element;
  }

  public PageElement getElement() {
    return mElement;
  }

  public int getPageType() {
    return mPageType;
  }

  public int getActionType() {
    return mActionType;
  }

  public CommonParams getCommonParams() {
    return mCommonParams;
  }

  @Override
  public String toString() {
    return "PageRecord{" + "uuid=" + uuid + ", name='" + name + '\''
        + ", identity='" + identity + '\''
        + ", referPage=" + referPage + ", mDetails='"
        + mDetails + '\''
        + ", mEnterTime=" + mEnterTime + ", mCreatedTime="
        + mCreatedTime + ", mCreatePageCost="
        + mCreatePageCost + ", mLeaveTime=" + mLeaveTime + ", stayLength : " + getStayLength() + ", mParams='" + mParams + '\'' + ", mElement=" + mElement + ", mPageType=" + mPageType + ", mActionType=" + mActionType + ", mCommonParams=" + mCommonParams + '}';
  }
}
