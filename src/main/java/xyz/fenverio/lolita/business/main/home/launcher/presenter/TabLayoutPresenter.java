/*
 * Loads the home feed tab list and the video decoder configuration when the presenter is created,
 * taking the tabs from the cached tab JSON first, then from a stored cold-start bean, and only
 * then from the network. Every successful cold-start response is written to storage: tabs, sticker
 * tabs, decode config, default tab indices and push flags. The callback does not touch mTabList,
 * so fetched tabs are only used by a later onCreate that reads the cache. mViewPagerPresenter must
 * be assigned before onCreate, which calls it without a null check, and ViewPagerPresenter reads
 * the tab list back through getTabName, getTabId and getTabCount.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.utils.RtlUtil;
import com.kwai.video.clipkit.config.decoder.DecoderConfigManager;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.store.ColdStartStore;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.TabLayoutViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public class TabLayoutPresenter extends BasePresenter<TabLayoutViewProxy> {
    /**
     * Assigned from outside after construction; onCreate dereferences it directly, so it must be
     * set before onCreate runs.
     */
    public ViewPagerPresenter mViewPagerPresenter;
    /**
     * Tab 列表
     */
    List<FeedTab> mTabList = new ArrayList<>();
    private IHomeApi mHomeApi;
    /**
     * Handle of the cold-start request still in flight, or null when none is pending; onComplete
     * clears it, and requestColdStart and onDestroy cancel it.
     */
    private ICancelFeature mCancelFeature;

    public TabLayoutPresenter(TabLayoutViewProxy view) {
        super(view);
        mHomeApi = ApiFactory.create(getContext(), IHomeApi.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The JSON written by the cold-start success callback on an earlier launch; the default is
        // returned when nothing has been saved yet.
        String tabs = StorageManager.getStore("sliding_tab").getString("sliding_tab_cache", "");
        if (!tabs.isEmpty()) {
            // The list is cleared before filling so that a repeated onCreate never duplicates
            // tabs.
            mTabList.clear();
            mTabList.addAll(new Gson().fromJson(tabs, new TypeToken<List<FeedTab>>() {
            }.getType()));
            mViewPagerPresenter.notifyTabsChanged();
        } else {
            // Second source, used only when the tab cache string is empty.
            ColdStartBean cold = ColdStartStore.load();
            if (cold != null) {
                mTabList.clear();
                mTabList.addAll(cold.getFeedTabs());
                mViewPagerPresenter.notifyTabsChanged();
            } else {
                // With no local tabs at all a request is started here; the unconditional call
                // further down then cancels it through mCancelFeature and starts another one.
                requestColdStart();
            }
        }

        // Decode config saved by the last successful cold start; if parsing throws, config stays
        // null and the stored values are ignored.
        String json = StorageManager.getStore("encode_config").getString("decode_config", "");
        ColdStartBean.DecodeConfig config = null;
        try {
            config = new Gson().fromJson(json, ColdStartBean.DecodeConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A config already held by DecoderConfigManager wins; the stored cold-start values are
        // only used to build one when the manager returns null.
        EditorSdk2.AndroidDecoderConfig admConfig = DecoderConfigManager.getInstance().getDecoderConfig();
        if (admConfig == null && config != null) {
            admConfig = new EditorSdk2.AndroidDecoderConfig();
            admConfig.cvdType = config.getCvdType();
            admConfig.cvdCacheOn = config.getCvdCacheOn();
            admConfig.tvdType = config.getTvdType();
        }
        // The chosen config goes both to the static CropContext field and to the editor SDK, so
        // cropping and editing decode with the same settings.
        if (admConfig != null) {
            CropContext.androidDecoderConfig = admConfig;
            EditorSdk2Utils.setAndroidDecoderConfig(admConfig);
        }

        // Always refreshes from the server, even when tabs were loaded locally, so that the next
        // launch gets up-to-date cached data.
        requestColdStart();
        // Selection is pushed by hand only in left-to-right locales when the stored default index
        // is 0, so ViewPagerPresenter publishes its selected event and stats for the first tab.
        if (!RtlUtil.isRtlByLocale() && getDefaultTabIndex() == 0) {
            mViewPagerPresenter.onPageSelected(getDefaultTabIndex());
        }
    }

    /**
     * Any previous request is cancelled first, so at most one cold-start request is outstanding at
     * a time.
     */
    private void requestColdStart() {
        ICancelFeature cancelFeature = this.mCancelFeature;
        if (cancelFeature != null) {
            cancelFeature.cancel();
        }
        this.mCancelFeature = mHomeApi.fetchColdStart(null, null,
                new IRpcService.Callback<ColdStartBean>() {
                    @Override
                    public void onFailure(Exception exception, ColdStartBean data) {
                        logError(exception, data);
                    }

                    @Override
                    public void onSuccess(ColdStartBean data) {
                        // A response only counts as usable when it has a non-empty feed tab list;
                        // anything else, including a null body, goes to logError.
                        if (data != null && data.getFeedTabs() != null && !data.getFeedTabs()
                                .isEmpty()) {
                            if (StorageManager.getDefault().getBoolean("score_dialog_displayed", true)
                                    && data.isShowScoreInFeed()) {
                                StorageManager.getDefault().putBoolean("score_dialog_displayed", true);
                            }
                            StorageManager.getStore("sliding_tab").putString("sliding_tab_cache",
                                    new Gson().toJson(data.getFeedTabs()));
                            StorageManager.getStore("sticker").putString("sticker_sliding_tab_cache",
                                    new Gson().toJson(data.getStickerTabs()));
                            StorageManager.getStore("encode_config").putString("decode_config",
                                    new Gson().toJson(data.getDecodeConfig()));

                            // Default tab indices are derived from the same response, so they
                            // match the tab order that was just cached.
                            saveDefaultTabs(data);
                            ColdStartStore.save(data);
                            StorageManager sp = StorageManager.getDefault();
                            sp.putBoolean("push_is_enable", data.isPushEnable());
                            sp.putBoolean("push_is_message_enable", data.isMessagePushEnable());
                            sp.putBoolean("push_is_content_enable", data.isContentPushEnable());
                        } else {
                            logError(new IllegalArgumentException("feed tab is empty"), data);
                        }
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Runs after both success and failure, marking that no request is pending
                        // any more.
                        mCancelFeature = null;
                    }

                    // data can be null on failure, so the server error message is logged only when
                    // a body exists.
                    private void logError(Exception exception, ColdStartBean data) {
                        exception.printStackTrace();
                        if (data != null) {
                            L.e("ColdApi", "业务出错: " + data.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the callback from writing storage after the presenter is gone.
        ICancelFeature cancelFeature = this.mCancelFeature;
        if (cancelFeature != null) {
            cancelFeature.cancel();
        }
    }

    /**
     * Each store is first given index 0 as a fallback and is then overwritten with the position of
     * the first tab whose id matches the server's default id. Example: feed tab ids [3, 7, 9] with
     * default id 7 give tab_default_index 1, while a default id of 5 that no tab has leaves it at
     * 0.
     */
    protected static void saveDefaultTabs(ColdStartBean data) {
        int firstDefaultTabId = data.getDefaultTabId();
        int firstDefaultStickerTabId = data.getDefaultStickerTabId();
        StorageManager.getStore("sliding_tab").putInt("tab_default_index", 0);
        StorageManager.getStore("sliding_tab").putInt("tab_default_tab_id", firstDefaultTabId);
        StorageManager.getStore("sticker").putInt("sticker_tab_default_index", 0);
        StorageManager.getStore("sticker").putInt("sticker_tab_default_tab_id", firstDefaultStickerTabId);
        for (int i = 0; i < data.getFeedTabs().size(); i++) {
            if (data.getFeedTabs().get(i).getId() == firstDefaultTabId) {
                StorageManager.getStore("sliding_tab").putInt("tab_default_index", i);
                break;
            }
        }
        for (int i = 0; i < data.getStickerTabs().size(); i++) {
            if (data.getStickerTabs().get(i).getId() == firstDefaultStickerTabId) {
                StorageManager.getStore("sticker").putInt("sticker_tab_default_index", i);
                break;
            }
        }
    }

    /**
     * Any position outside 0..size-1 returns an empty string instead of throwing.
     */
    public final String getTabName(int position) {
        if (position >= mTabList.size()) {
            return "";
        }
        if (position < 0) {
            return "";
        }
        return mTabList.get(position).getName();
    }

    /**
     * Any position outside 0..size-1 returns -1, which callers receive as the tab id.
     */
    public final int getTabId(int position) {
        if (position >= mTabList.size()) {
            return -1;
        }
        if (position < 0) {
            return -1;
        }
        return mTabList.get(position).getId();
    }

    public final int getTabCount() {
        return mTabList.size();
    }

    /**
     * Static, so it can be read before an instance exists, as ViewPagerPresenter's constructor
     * does; it returns 0 until saveDefaultTabs has run once.
     */
    public static int getDefaultTabIndex() {
        return StorageManager.getStore("sliding_tab").getInt("tab_default_index", 0);
    }
}
