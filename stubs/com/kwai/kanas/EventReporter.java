// Stand-in of Kanas' EventReporter (com.kwai.kanas, not served), written from its callers
// (ActivityPageRecord): keeps every page show/leave it is given, in order.
package com.kwai.kanas;

import com.kwai.kanas.page.PageRecord;

import java.util.ArrayList;
import java.util.List;

public class EventReporter {
  /** One addPageShowEvent call; enterType 1 enter, 2 leave, 3 return; showType 10 activity, 11 sub page. */
  public static final class PageShow {
    public final PageRecord page;
    public final int showType, enterType;
    public final Integer actionType, pageNumPerLaunchSession;
    public final Long sessionCostInSeconds;
    public final boolean onlyPageReturn, pageReturn;

    PageShow(PageRecord page, int showType, int enterType, Integer actionType,
        Integer pageNumPerLaunchSession, Long sessionCostInSeconds, boolean onlyPageReturn, boolean pageReturn) {
      this.page = page;
      this.showType = showType;
      this.enterType = enterType;
      this.actionType = actionType;
      this.pageNumPerLaunchSession = pageNumPerLaunchSession;
      this.sessionCostInSeconds = sessionCostInSeconds;
      this.onlyPageReturn = onlyPageReturn;
      this.pageReturn = pageReturn;
    }
  }

  public final List<PageShow> pageShows = new ArrayList<>();

  public void addPageShowEvent(PageRecord page, int showType, int enterType, Integer actionType,
      Integer pageNumPerLaunchSession, Long sessionCostInSeconds, boolean onlyPageReturn, boolean pageReturn) {
    pageShows.add(new PageShow(page, showType, enterType, actionType, pageNumPerLaunchSession,
        sessionCostInSeconds, onlyPageReturn, pageReturn));
  }
}
