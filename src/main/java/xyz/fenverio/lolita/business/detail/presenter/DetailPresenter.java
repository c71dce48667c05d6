/*
 * Logs analytics events for the detail screen's lifecycle and shows a loading dialog on older
 * platforms. onCreate records a start time and logs a show event, and each resume after the first
 * logs a return event and restarts the clock. onPause logs the milliseconds elapsed since that
 * start time. All three events build the same URL package from the feed, the tab id and the
 * optional source. Every resume schedules the loading dialog to be dismissed 800 ms later.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.yxcorp.gifshow.log.LogManager;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public class DetailPresenter extends BasePresenter<DetailActivity> {

    private Feed mFeed;
    private int mTabId;
    /**
     * Start of the current visible interval, in elapsed-realtime milliseconds. It is set in
     * onCreate and on every resume after the first, and onPause reads it to compute the time cost.
     */
    private long mCreateMills;
    private String mSource;
    /**
     * Tells the resume that directly follows onCreate apart from later resumes. onCreate has
     * already logged an event and set the clock for that first resume.
     */
    private boolean isFirstResume = true;

    private int mInnerPosition = -1;

    private BizProgressDialog mDialog;

    public DetailPresenter(DetailActivity view, Feed feed, int tabId, int position, String source) {
        super(view);
        mFeed = feed;
        mTabId = tabId;
        mSource = source;
        mInnerPosition = position;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        isFirstResume = true;
        // elapsedRealtime is used rather than wall-clock time, so changing the device clock cannot
        // skew the measured interval.
        mCreateMills = SystemClock.elapsedRealtime();
        mDialog = new BizProgressDialog();
        mDialog.cancelable = true;
        ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 286;
        // A non-empty source is appended as an entry parameter. For example, if buildParams
        // returned "x=1" and the source is "push", the params become "x=1&entry=push". A null or
        // empty source leaves the params unchanged.
        if (!TextUtils.isEmpty(mSource)) {
            urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId) + "&entry=" + mSource;
        } else {
            urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId);
        }
        urlPackage.identity = "";
        KwaiEvent.getIns().legacy().showEvent().action(1).status(1).urlPackage(urlPackage)
                .referUrlPackage(urlPackage).referElementPackage(null).contentPackage(null).log();
        // The dialog is shown only on API level M or below. On newer versions mDialog is still
        // created but never shown, so the delayed dismissal finds nothing to close.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                    "loading");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped so it is not logged twice and does not reset the clock that
        // onCreate just set.
        if (!isFirstResume) {
            ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
            urlPackage.category = 1;
            urlPackage.page = 286;
            if (!TextUtils.isEmpty(mSource)) {
                urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId) + "&entry=" + mSource;
            } else {
                urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId);
            }
            urlPackage.identity = "";
            KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackage(urlPackage)
                    .referUrlPackage(urlPackage).referElementPackage(null).contentPackage(null).log();
            mCreateMills = SystemClock.elapsedRealtime();
        }
        isFirstResume = false;

        // The Handler binds to the looper of the thread calling onResume. Every resume posts a new
        // dismissal, and the guard in dismissLoadingDialog makes the extra calls harmless.
        new Handler().postDelayed(this::dismissLoadingDialog, 800);
    }

    /**
     * 消失loading对话框
     */
    private void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // The state-loss variant lets the delayed call succeed even when it runs after the
            // activity has saved its state.
            mDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For example, a start time of 10000 and a pause at 13500 give a time cost of 3500 ms.
        int timeCost = (int) (SystemClock.elapsedRealtime() - mCreateMills);
        ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 286;
        if (!TextUtils.isEmpty(mSource)) {
            urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId) + "&entry=" + mSource;
        } else {
            urlPackage.params = DetailEventReporter.buildParams(mFeed, mTabId);
        }
        urlPackage.identity = "";
        // The refer packages come from the global page tracker instead of reusing this page's own
        // package, as the create and resume events do.
        KwaiEvent.getIns().legacy().showEvent().timeCost(timeCost).action(2).status(1)
                .urlPackage(urlPackage).referUrlPackage(LogManager.getInstance().currentUrlPackage)
                .referElementPackage(LogManager.getInstance().currentElementPackage).contentPackage(null).log();
    }
}
