/*
 * Tracks pages inside one activity, using the activity itself as the root record and child
 * PageRecords keyed by identity. onEvent chooses between creating a record and updating an
 * existing one. Both paths report a leave for the current record, switch currentRecord, and then
 * report a show through the EventReporter, with times taken from SystemClock.elapsedRealtime. The
 * shared state is currentRecord, the identity map and the public isResumed flag, which is set from
 * outside. While isResumed is false and the activity's own record is current, show and leave
 * reports are skipped.
 */
package com.kwai.kanas.page;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.kanas.EventReporter;
import com.kwai.kanas.model.PageEvent;

import java.util.HashMap;
import java.util.Map;

public final class ActivityPageRecord extends PageRecord {
  /**
   * The activity's hashCode is captured at construction; the Activity object itself is not stored.
   */
  public final int activityHash;
  public boolean isResumed;
  public boolean isLaunchPage;
  /**
   * Starts as this record and always holds the page that was switched to most recently.
   */
  public PageRecord currentRecord;
  /**
   * When non-null, it is passed as the creation time of new child records instead of the current
   * time.
   */
  public Long createTimeOverride;

  /**
   * Includes this activity's own record under its identity, so a size of 2 means exactly one other
   * page has been recorded.
   */
  private Map<String, PageRecord> recordsByIdentity = new HashMap<>();
  private EventReporter reporter;

  public ActivityPageRecord(Activity activity, PageRecord record, EventReporter eventReporter) {
    // The page name is the activity's canonical class name; there is no owner yet and no
    // creation-time override.
    super(null, PageEvent.builder().name(activity.getClass().getCanonicalName()).build(), record, null);
    activityHash = activity.hashCode();
    mActivityPageRecord = this;
    currentRecord = this;
    isResumed = true;
    this.reporter = eventReporter;
    recordsByIdentity.put(identity, this);
  }

  public final void onEvent(PageEvent event) {
    // lazy onShow of the activity page
    // if we reach here before the event is reported
    if (isResumed) {
      PageRecord current = currentRecord;
      if (current instanceof ActivityPageRecord) {
        if (!current.hasEnteredOnce()) {
          reportShow(null, null, null);
        }
      }
    }
    // A null event is rebuilt from the current record's name and sent to updateRecord, which needs
    // a record under that event's identity.
    if (event == null) {
      event = PageEvent.builder().name(currentRecord.name).build();
      updateRecord(event);
    } else if (!recordsByIdentity.containsKey(event.getIdentity())
                // page not recorded yet, so create a new page
                || (!isResumed
                && recordsByIdentity.get(identity) instanceof ActivityPageRecord
                && TextUtils.equals(identity, event.getIdentity()))) {
      // Reached for an unseen identity, or when the activity is not resumed and the event carries
      // the activity's own identity. In that second case the activity's map entry is replaced by a
      // plain PageRecord, so this test fails for later events.
      createRecord(event);
    } else {
      updateRecord(event);
    }
  }

  public final void reportShow(
      Integer fromActionType,
      Integer pageNumPerLaunchSession,
      Long sessionCostInSeconds) {
    if (isSubPage()) {
      return;
    }

    // The enter type is read before onEnter, because onEnter makes hasEnteredOnce true and would
    // turn every call into type 3.
    int enterType = getEnterType();
    if (enterType == 3 && currentRecord.hasEnteredOrResumed()) {
      return; // page is already showing, skip duplicate enter event
    }
    currentRecord.onEnter(SystemClock.elapsedRealtime());
    // A first enter while the activity is not resumed counts as a page return; with exactly two
    // records in the map it is also flagged as the only return.
    boolean isPageReturn = enterType == 1 && !isResumed;
    boolean isOnlyPageReturn = isPageReturn && recordsByIdentity.size() == 2;

    reporter.addPageShowEvent(
        currentRecord,
        getPageShowType(),
        enterType,
        fromActionType,
        pageNumPerLaunchSession,
        sessionCostInSeconds,
        isOnlyPageReturn,
        isPageReturn);
  }

  public final void reportLeave(Integer toActionType) {
    if (isSubPage()) {
      return;
    }

    // Reports only a record that was entered and not yet left, so repeated calls report one leave;
    // 2 is sent where reportShow sends the enter type.
    if (currentRecord.hasEnteredOnce() && currentRecord.hasEnteredOrResumed() && !currentRecord.isLeaved()) {
      currentRecord.onLeave(SystemClock.elapsedRealtime());
      reporter.addPageShowEvent(
          currentRecord, getPageShowType(), 2, toActionType, null, null, false, false);
    }
  }

  private void createRecord(PageEvent event) {
    if (!currentRecord.hasEnteredOnce()) {
      // report the current page's show first if it was never entered
      reportShow(currentRecord.getActionType(), null, null);
    }

    // While the activity is not resumed and still current, the new page refers to the activity's
    // own refer page instead of the activity.
    PageRecord refer = currentRecord;
    if (!isResumed && currentRecord instanceof ActivityPageRecord) {
      refer = referPage; // refer to activity's refer page
    }
    PageRecord newRecord =
            new PageRecord(this, event, refer, createTimeOverride);
    // Registered before the leave and show, so later events with this identity go to updateRecord.
    recordsByIdentity.put(event.getIdentity(), newRecord);
    // The new record's action type serves both as the leave's target and the show's source.
    int fromActionType = newRecord.getActionType();
    reportLeave(fromActionType);
    currentRecord = newRecord;
    reportShow(fromActionType, event.getPageNumPerLaunchSession(), event.getSessionCostInSeconds());
  }

  private void updateRecord(PageEvent event) {
    // Expects a record under the event's identity; if none exists, get returns null and update
    // throws a NullPointerException.
    PageRecord newRecord = recordsByIdentity.get(event.getIdentity());
    newRecord.update(event);

    if (currentRecord != newRecord) { // go to another page
      int fromActionType = currentRecord.getActionType();
      reportLeave(fromActionType);
      currentRecord = newRecord;
      reportShow(fromActionType, null, null);
    } else if (!currentRecord.hasEnteredOnce()) {
      reportShow(currentRecord.getActionType(), event.getPageNumPerLaunchSession(), event.getSessionCostInSeconds());
    }
  }

  private boolean isSubPage() {
    return !isResumed && currentRecord instanceof ActivityPageRecord;
  }

  private int getPageShowType() {
    if (currentRecord instanceof ActivityPageRecord) {
      return 10; // activity page
    } else {
      return 11; // sub page
    }
  }

  private int getEnterType() {
    if (currentRecord.hasEnteredOnce()) {
      return 3; // page return
    } else {
      return 1; // enter
    }
  }
}
