/*
 * Sends show-type log events through KwaiEvent's legacy builder. The single-feed show and exit
 * reports differ only in the action value, 1 versus 2. The user show report carries the logged-in
 * user's id as its content.
 */
package xyz.fenverio.lolita.business.main.launcher.event;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.a.a.a.a.a.a_2.bf;
import com.kuaishou.a.a.a.a.a.a_2.gc;
import com.yxcorp.gifshow.log.a.b.b;

import java.util.Locale;

import xyz.fenverio.lolita.business.login.helper.LoginHelper.LoginManager;

public final class EventReporter {
  public static void reportSingleFeedShow(int feedId) {
    b contentPackageParam = new b();
    contentPackageParam.b = 30225;
    contentPackageParam.d = String
        .format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(feedId));
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .action(1)
        .urlPackage(contentPackageParam.a())
        .log();
  }

  public static void reportSingleFeedExit(int feedId) {
    b contentPackageParam = new b();
    contentPackageParam.b = 30225;
    contentPackageParam.d = String
        .format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(feedId));
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .action(2)
        .urlPackage(contentPackageParam.a())
        .log();
  }

  public static void reportUserShow() {
    bf userShowItem = new bf();
    userShowItem.a = new gc();
    // The id is read from LoginManager at call time, so the event reflects whoever is logged in
    // when it fires.
    userShowItem.a.a = LoginManager.getInstance().getUserId();
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .urlPackagePage(30210)
        .action(2)
        .contentPackage(userShowItem)
        .log();
  }
}
