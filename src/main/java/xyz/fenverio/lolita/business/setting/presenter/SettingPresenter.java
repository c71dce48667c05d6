/*
 * Reports page-show events for the settings screen to the event logger at three lifecycle points,
 * each with the same url package (category 1, page 5) as both the current and the referring page.
 * Only the action code differs: 1 in onCreate, 3 in onResume and 2 in onPause, and each is logged
 * with status 1.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;

import xyz.fenverio.lolita.business.setting.SettingActivity;

public class SettingPresenter extends BasePresenter<SettingActivity> {
    public SettingPresenter(SettingActivity settingActivity) {
        super(settingActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A new package is built on each call; if the category or page changes, all three copies
        // must change together.
        ClientEvent.UrlPackage urlPackageInfo = new ClientEvent.UrlPackage();
        urlPackageInfo.category = 1;
        urlPackageInfo.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(1).status(1)
                .urlPackage(urlPackageInfo)
                .referUrlPackage(urlPackageInfo)
                .log();
    }

    @Override
    public void onResume() {
        super.onResume();

        ClientEvent.UrlPackage urlPackageInfo = new ClientEvent.UrlPackage();
        urlPackageInfo.category = 1;
        urlPackageInfo.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(3).status(1)
                .urlPackage(urlPackageInfo)
                .referUrlPackage(urlPackageInfo)
                .log();
    }

    @Override
    public void onPause() {
        super.onPause();

        ClientEvent.UrlPackage urlPackageInfo = new ClientEvent.UrlPackage();
        urlPackageInfo.category = 1;
        urlPackageInfo.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(2).status(1)
                .urlPackage(urlPackageInfo)
                .referUrlPackage(urlPackageInfo)
                .log();
    }
}
