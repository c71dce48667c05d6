/*
 * Sends show-type log events through KwaiEvent's legacy builder. The single-feed show and exit
 * reports differ only in the action value, 1 versus 2. The user show report carries the logged-in
 * user's id as its content.
 */
package xyz.fenverio.lolita.business.main.launcher.event;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.UserPackage;
import com.yxcorp.gifshow.log.packages.url.UrlPackageBuilder;

import java.util.Locale;

import xyz.fenverio.lolita.business.login.helper.LoginHelper.LoginManager;

public final class EventReporter {
  public static void reportSingleFeedShow(int feedId) {
    UrlPackageBuilder contentPackageParam = new UrlPackageBuilder();
    contentPackageParam.page = 30225;
    contentPackageParam.url = String
        .format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(feedId));
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .action(1)
        .urlPackage(contentPackageParam.build())
        .log();
  }

  public static void reportSingleFeedExit(int feedId) {
    UrlPackageBuilder contentPackageParam = new UrlPackageBuilder();
    contentPackageParam.page = 30225;
    contentPackageParam.url = String
        .format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(feedId));
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .action(2)
        .urlPackage(contentPackageParam.build())
        .log();
  }

  public static void reportUserShow() {
    ContentPackage userShowItem = new ContentPackage();
    userShowItem.userPackage = new UserPackage();
    // The id is read from LoginManager at call time, so the event reflects whoever is logged in
    // when it fires.
    userShowItem.userPackage.userId = LoginManager.getInstance().getUserId();
    KwaiEvent.getIns()
        .legacy()
        .showEvent()
        .urlPackagePage(30210)
        .action(2)
        .contentPackage(userShowItem)
        .log();
  }
}
