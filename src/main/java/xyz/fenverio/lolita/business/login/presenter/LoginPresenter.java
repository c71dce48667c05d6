package xyz.fenverio.lolita.business.login.presenter;

import android.os.SystemClock;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.client.event.nano.EventProtos;
import com.yxcorp.gifshow.log.PageLogTracker;

import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;

/**
 * Logs show, resume and pause events for the login screen, and times each foreground stretch for
 * the pause event.
 */
public class LoginPresenter extends BasePresenter<LoginActivity> {

    private int mSourcePageId;
    private long mStartMills;

    public LoginPresenter(LoginActivity view, int sourcePageId) {
        super(view);
        mSourcePageId = sourcePageId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int sourcePageId = mSourcePageId;
        // These statics are shared by the login logger. The start time is wall-clock, while the
        // durations below use elapsedRealtime, which is unaffected by clock changes.
        LoginEventLogger.sLoginStartTime = System.currentTimeMillis();
        LoginEventLogger.sSourcePageId = sourcePageId;

        mStartMills = SystemClock.elapsedRealtime();

        // The same four fields are set in onCreate, onResume and onPause. Keep them identical so
        // all three events describe the same page.
        EventProtos.UrlPackage pkg = new EventProtos.UrlPackage();
        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        KwaiEvent.getIns().legacy().showEvent().action(1).status(1).urlPackage(pkg).referUrlPackage(pkg)
                .referElementPackage(null).contentPackage(null).log();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the timer, so each pause reports only the latest stretch since resume, not time
        // since creation.
        mStartMills = SystemClock.elapsedRealtime();

        EventProtos.UrlPackage pkg = new EventProtos.UrlPackage();

        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        // Here and in onCreate the page is its own referrer. Only onPause takes the referrer from
        // PageLogTracker.
        KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackage(pkg).referUrlPackage(pkg)
                .referElementPackage(null).contentPackage(null).log();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: resume at 10000 ms and pause at 13500 ms gives 3500. The int cast wraps after
        // about 24.8 days of continuous foreground.
        int durationMills = (int) (SystemClock.elapsedRealtime() - mStartMills);

        EventProtos.UrlPackage pkg = new EventProtos.UrlPackage();
        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        KwaiEvent.getIns().legacy().showEvent().timeCost(durationMills).action(2).status(1).urlPackage(pkg)
                .referUrlPackage(PageLogTracker.getInstance().referUrlPackage)
                .referElementPackage(PageLogTracker.getInstance().referElementPackage).contentPackage(null).log();
    }

}
