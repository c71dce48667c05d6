/*
 * Drives one ActivityPageRecord through a show, a sub-page event, an event named after the
 * activity itself and a leave. An EventReporter collects the page shows, and the test then checks
 * their order. Each show is flattened to "name showType enterType" so the whole sequence can be
 * compared as one list.
 */
package com.kwai.kanas.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.kwai.kanas.EventReporter;
import com.kwai.kanas.model.PageEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPageRecordTest {

  @Test
  public void reportsEnterAndLeaveOfActivityAndSubPage() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    EventReporter reporter = new EventReporter();
    // The second constructor argument is null, and reporter is the only place the shows are
    // recorded.
    ActivityPageRecord record = new ActivityPageRecord(activity, null, reporter);

    record.reportShow(null, null, null);
    record.onEvent(PageEvent.builder().name("SUB").params("{\"a\":1}").build());
    // An event named after the activity's canonical name switches back to the activity's own page
    // rather than opening a new sub page.
    record.onEvent(PageEvent.builder().name(Activity.class.getCanonicalName()).build());
    record.reportLeave(null);

    List<String> shows = new ArrayList<>();
    for (EventReporter.PageShow show : reporter.pageShows) {
      shows.add(show.page.name + " " + show.showType + " " + show.enterType);
    }
    String act = Activity.class.getCanonicalName();
    // Each page switch first emits the old page with enter type 2 and then the new page. The
    // return to the activity is emitted with 3, not the 1 of its first entry, and reportLeave adds
    // a final 2.
    assertEquals(List.of(act + " 10 1", act + " 10 2", "SUB 11 1", "SUB 11 2", act + " 10 3", act + " 10 2"), shows);
    // Index 2 is the first "SUB" entry, so the params given to the event reach the recorded page
    // unchanged.
    assertEquals("{\"a\":1}", reporter.pageShows.get(2).page.getParams());
  }
}
