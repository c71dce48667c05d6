/*
 * Keeps the home screen's feed and profile pages in one fragment container, showing one and hiding
 * the other, and keeps the bottom bar's selected tab and notice dot in step with them. Tab taps
 * from the view and "EVENT_REQUEST_PAGE_SWITCH" events both end in onFeedTabClicked or
 * onProfileTabClicked, which log analytics, call switchFragment and then mark the tab selected.
 * The current fragment, its tag and the resume flag are shared by all these paths. Switch events
 * that arrive while paused are queued and replayed shortly after onResume.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.UserPackage;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.yxcorp.gifshow.log.packages.url.UrlPackageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;
import xyz.fenverio.lolita.business.main.launcher.analytics.AnalyticsHelper;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.main.launcher.viewproxy.PageSwitcherViewProxy;
import xyz.fenverio.lolita.business.main.profile.ProfileFragment;

public class PageSwitcherPresenter extends BasePresenter<PageSwitcherViewProxy> {

    private Fragment             mCurrentFragment;
    /**
     * Starts empty so that neither page tag matches until onCreate shows the feed; showFeedPage
     * treats empty as "nothing shown yet".
     */
    private String               mCurrentFragmentTag = "";
    private boolean              isResume;
    /**
     * Each page's fragment is built once, in the constructor, and is used only when the fragment
     * manager holds no fragment under that tag.
     */
    private Map<String, BaseFragment>    mFragmentMap        = new HashMap<>();
    // Switches requested while not resumed; they are run on resume
    private List<Runnable>               mPaddingSwitch      = new ArrayList<>();

    private IEventListener<String> mPageSwitchListener;
    /**
     * The dot shows only when the count is positive, the profile tab has never been opened and
     * profile is not the current page. For example, count 3 on the feed with the flag unset gives
     * a visible dot; count 0 always hides it.
     */
    private UnConsumedEventListener<NotifyCountBean> mNoticeChangeListener = new UnConsumedEventListener<NotifyCountBean>() {
        @Override
        public void onUnconsumedEvent(String eventName, NotifyCountBean data) {
            if (data.getCount() > 0) {
                if (StorageManager.getDefault().getBoolean("notify_profile_dot_clicked", false)
                        || TextUtils.equals(mCurrentFragmentTag, "page_profile")) {
                    mView.setNoticeDotVisible(false);
                } else {
                    mView.setNoticeDotVisible(true);
                }
            } else {
                mView.setNoticeDotVisible(false);
            }
        }
    };

    public PageSwitcherPresenter(PageSwitcherViewProxy viewProxy) {
        super(viewProxy);
        // Holding the lambda in a field lets onDestroy unregister the same instance that onCreate
        // registered.
        mPageSwitchListener = (eventName, pageTag) -> onReceivePageSwitch(eventName, pageTag);
        mFragmentMap.clear();
        mFragmentMap.put("page_feed", new LauncherFragment());
        mFragmentMap.put("page_profile", new ProfileFragment());
    }

    private boolean onReceivePageSwitch(String eventName, String pageTag) {
        // Clearing first keeps only the latest request made while paused: a profile request
        // followed by a feed request leaves only the feed switch queued.
        mPaddingSwitch.clear();
        if ("page_feed".equals(pageTag)) {
            // A request for the page already showing is ignored, so unlike a tab tap it never
            // publishes the scroll-to-top event.
            if (!mCurrentFragmentTag.equals(pageTag)) {
                if (isResume) {
                    onFeedTabClicked();
                } else {
                    // The queued lambda checks the tag again when it runs, because the page may
                    // have changed between queuing and replay.
                    mPaddingSwitch.add(() -> showFeedPage(pageTag));
                }
            }
        } else if ("page_profile".equals(pageTag)) {
            if (!mCurrentFragmentTag.equals(pageTag)) {
                if (isResume) {
                    onProfileTabClicked();
                } else {
                    mPaddingSwitch.add(() -> switchToProfileDeferred(pageTag));
                }
            }
        }
        return false;
    }

    private void showFeedPage(String tag) {
        if (!mCurrentFragmentTag.equals(tag)) {
            onFeedTabClicked();
        }
    }

    private void switchToProfileDeferred(String pageTag) {
        if (!mCurrentFragmentTag.equals(pageTag)) {
            onProfileTabClicked();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The feed is shown before either listener is registered, so it is always the first page.
        onFeedTabClicked();
        EventPublish.register("EVENT_REQUEST_PAGE_SWITCH", mPageSwitchListener);
        EventPublish.register("EVENT_NOTICE_COUNT_HAS_CHANGE",  mNoticeChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Each queued switch is posted to run 100 ms later rather than run now, and the queue is
        // emptied at once.
        List<Runnable> paddingTemp = new ArrayList<>(mPaddingSwitch);
        if (!paddingTemp.isEmpty()) {
            for (Runnable runnable : paddingTemp) {
                new Handler().postDelayed(runnable, 100);
            }
            mPaddingSwitch.clear();
        }
        // Logs a show event for whichever page is current on resume; the early return keeps the
        // two branches exclusive.
        if (TextUtils.equals(mCurrentFragmentTag, "page_feed")) {
            int tabId = getCurrentTabId();
            UrlPackageBuilder param = new UrlPackageBuilder();
            param.page = 30225;
            param.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
            KwaiEvent.getIns().legacy().showEvent().action(3).urlPackage(param.build()).log();
            return;
        }
        if (TextUtils.equals(mCurrentFragmentTag, "page_profile")) {
            ContentPackage contentPackage = new ContentPackage();
            contentPackage.userPackage = new UserPackage();
            contentPackage.userPackage.userId = LoginHelper.LoginManager.getInstance().getUserId();
            KwaiEvent.getIns().legacy().showEvent().urlPackagePage(30210).action(3).contentPackage(contentPackage).log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the flag cleared, later switch events are queued instead of being applied.
        isResume = false;
        if (TextUtils.equals(mCurrentFragmentTag, "page_feed")) {
            AnalyticsHelper.showFeedPageOnPause(getCurrentTabId());
            return;
        }
        if (TextUtils.equals(mCurrentFragmentTag, "page_profile")) {
            AnalyticsHelper.showProfilePageOnPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_PAGE_SWITCH", mPageSwitchListener);
        EventPublish.unRegister("EVENT_NOTICE_COUNT_HAS_CHANGE", mNoticeChangeListener);
    }

    private void switchFragment(String tag) {
        // The view's context must be a BaseActivity, or this cast throws.
        FragmentManager fragmentManager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // On the first visit the tag is not in the manager, so the prepared fragment is added and
        // shown by default; on later visits it is only shown again.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = mFragmentMap.get(tag);

            // An unknown tag returns before commit, leaving the current page and tag unchanged.
            if (fragment == null) {
                return;
            }

            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }

            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.home_activity_fragment_container, fragment, tag);
            }
        } else {
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }

            fragmentTransaction.show(fragment);
        }

        // The current fields are set before commit, so they already name the new page even if
        // executing the transaction fails below.
        mCurrentFragment = fragment;
        mCurrentFragmentTag = tag;
        fragmentTransaction.commit();
        try {
            // Runs the commit at once, so the fragment is in place before the caller updates the
            // selected tab; a failure is logged, reported to the crash reporter and shown as a
            // toast.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            L.e("PageSwitcherPresenter", "preloadPage: ", e);
            CrashReport.postCatchedException(new RuntimeException("switchPage:" + e.toString()));
            KwaiToast.info(getContext(), R.string.toast_server_error).show();
        }
    }

    public final void onFeedTabClicked() {
        // Tapping the feed tab while on the feed asks the current tab to scroll to top: tab id 2
        // publishes "EVENT_REQUEST_FEED_SCROLL_TO_TOP2".
        if (("page_feed".equals(mCurrentFragmentTag))) {
            int tabId = getCurrentTabId();
            EventPublish.publish("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + tabId);
        } else {
            showFeedPage();
        }
    }

    public final void onProfileTabClicked() {
        if (!"page_profile".equals(mCurrentFragmentTag)) {
            // Saving the flag keeps the dot hidden on all later notice-count events.
            StorageManager.getDefault().putBoolean("notify_profile_dot_clicked", true);
            mView.setNoticeDotVisible(false);
            int tabId = getCurrentTabId();
            ContentPackage contentPackage = new ContentPackage();
            contentPackage.userPackage = new UserPackage();
            contentPackage.userPackage.userId = LoginHelper.LoginManager.getInstance().getUserId();
            KwaiEvent.getIns().legacy().showEvent().urlPackagePage(30210).action(1).contentPackage(contentPackage).log();
            AnalyticsHelper.showFeedPageOnPause(tabId);
            switchFragment("page_profile");
            mView.showProfileSelected();
        }
    }

    private void showFeedPage() {
        int tabId = getCurrentTabId();
        AnalyticsHelper.onClickMainTab(tabId);
        // The tag is empty only on the first call, from onCreate, so no profile pause event is
        // logged then.
        if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
            AnalyticsHelper.showProfilePageOnPause();
        }
        switchFragment("page_feed");
        mView.showMainSelected();
    }

    /**
     * Reads the tab id from the cache; if it is not cached, the default tab id from the
     * "sliding_tab" store is used, and Integer.MIN_VALUE if neither holds a value.
     */
    private static int getCurrentTabId() {
        CacheStorage.getInstance();
        return CacheStorage.get("CACHE_CURRENT_TAB_ID",
                StorageManager.getStorage("sliding_tab").getInt("tab_default_tab_id",
                        Integer.MIN_VALUE));
    }
}
