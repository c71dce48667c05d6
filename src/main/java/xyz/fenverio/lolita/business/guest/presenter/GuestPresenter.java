/*
 * Logs a show event for the guest profile page at create, resume and pause, each carrying the
 * viewed user's id in a content package. The three hooks differ only in the action code passed to
 * the logger. On create it also caches -9999 under the current-tab key, the same tab id that
 * GuestRecyclerPresenter.onActivityResult checks for before it applies a returned delete or
 * replace.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;

import xyz.fenverio.lolita.business.guest.GuestProfileActivity;

public class GuestPresenter extends BasePresenter<GuestProfileActivity> {
    /**
     * Id of the profile owner, copied into every logged content package.
     */
    private String mUserId;

    public GuestPresenter(GuestProfileActivity attachToView, String userId) {
        super(attachToView);
        mUserId = userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String userId = mUserId;
        ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
        contentPackage.userPackage = new ClientContent.UserPackage();
        contentPackage.userPackage.userId = userId;
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(4)
                .action(1).contentPackage(contentPackage).log();
        CacheStorage.getInstance();
        // Written on every create, so a re-created screen stores the same marker again rather than
        // keeping a stale tab id.
        CacheStorage.put("CACHE_CURRENT_TAB_ID", Integer.valueOf(-9999));
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = mUserId;
        ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
        contentPackage.userPackage = new ClientContent.UserPackage();
        contentPackage.userPackage.userId = userId;
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(4)
                .action(3).contentPackage(contentPackage).log();
    }

    @Override
    public void onPause() {
        super.onPause();
        String userId = mUserId;
        ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
        contentPackage.userPackage = new ClientContent.UserPackage();
        contentPackage.userPackage.userId = userId;
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(4)
                .action(2).contentPackage(contentPackage).log();
    }
}
