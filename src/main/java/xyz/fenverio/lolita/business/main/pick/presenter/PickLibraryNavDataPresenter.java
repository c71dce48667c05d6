/*
 * Loads the library navigation data when EVENT_REQUEST_PICK_NAV_LOAD arrives, serving a locally
 * stored copy first and refreshing it from the network. Whichever copy is delivered is put in
 * CacheStorage and announced once with EVENT_PICK_NAV_LOAD_DONE for the LIBRARY tab. The network
 * reply is always written back to storage, but it is announced, or its failure reported, only when
 * no stored copy was delivered. onCreate builds the service before registering the listener, and
 * onDestroy unregisters it.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.IPickService;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public class PickLibraryNavDataPresenter extends
        BasePresenter<PickActivity> {
    private IPickService mLibraryService;
    private IEventListener mReLoadNavDataListener = (event, data) -> {
        boolean needLoadNavData = true;
        // Example: if stored JSON parses, the cached data is published at once and the later
        // network result only replaces the stored JSON for the next request. If there is no stored
        // JSON, or it fails to parse, the flag stays or becomes true and the network result is
        // what gets published.
        if (StorageManager.get("pick_photo_cache")
                .contains("pick_library_navigator_data")) {
            needLoadNavData = false;
            // use cache;
            String navBeanJson = StorageManager.get("pick_photo_cache").getString("pick_library_navigator_data");

            try {
                PickNavBean pickNavBean = new Gson().fromJson(navBeanJson, PickNavBean.class);
                // Cache Library Navigator List
                CacheStorage.init();
                CacheStorage.put("CACHE_PICK_LIBRARY_NAVIGATION_DATA", pickNavBean);
                EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE",
                        new NavLoadDoneEvent(pickNavBean, PickBottomBarViewProxy.PickBottomTab.LIBRARY));
            } catch (Exception e) {
                needLoadNavData = true;
            }
        }
        // Copied into a local that never changes because the anonymous callback can only capture
        // effectively final variables.
        boolean finalNeedLoadNavData = needLoadNavData;
        mLibraryService.loadPickNavData(new IRpcService.Callback<PickNavBean>() {
            @Override
            public final void onSuccess(final PickNavBean pickNavBean) {
                StorageManager.get("pick_photo_cache")
                        .putString("pick_library_navigator_data", new Gson().toJson(pickNavBean));
                if (finalNeedLoadNavData) {
                    CacheStorage.init();
                    CacheStorage.put("CACHE_PICK_LIBRARY_NAVIGATION_DATA", pickNavBean);
                    EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE",
                            new NavLoadDoneEvent(pickNavBean, PickBottomBarViewProxy.PickBottomTab.LIBRARY));
                }
            }

            @Override
            public final void onFailure(final Exception e, final PickNavBean pickNavBean) {
                // A failure is ignored when the cached copy was already announced, so listeners
                // never get both a done and an error event.
                if (finalNeedLoadNavData) {
                    EventPublish.publish("EVENT_PICK_NAV_LOAD_ERROR");
                }
            }

            @Override
            public final void onComplete(final boolean success) {

            }
        });

        return true;
    };

    public PickLibraryNavDataPresenter(PickActivity view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLibraryService = ApiFactory.create(getContext(), IPickService.class);
        EventPublish.register("EVENT_REQUEST_PICK_NAV_LOAD", mReLoadNavDataListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_PICK_NAV_LOAD", mReLoadNavDataListener);
    }
}
