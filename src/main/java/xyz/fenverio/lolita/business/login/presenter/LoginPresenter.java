/*
 * Logs page-view events for the login screen across its lifecycle. onCreate copies the login start
 * time and source page into LoginEventLogger's static fields, then logs a show event. onResume
 * logs a further show event. onPause logs a show event that carries the time since the latest
 * onCreate or onResume. mStartMills is the clock reading these methods share: both onCreate and
 * onResume reset it, so onPause measures only the current visible stretch.
 */
package xyz.fenverio.lolita.business.login.presenter;

import android.os.SystemClock;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.yxcorp.gifshow.log.LogManager;

import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;

public class LoginPresenter extends BasePresenter<LoginActivity> {

    /**
     * Source page id given by the caller, published to LoginEventLogger in onCreate.
     */
    private int mSourcePageId;
    /**
     * elapsedRealtime reading from the last onCreate or onResume. This clock is monotonic, so
     * changes to the wall clock do not skew the measured duration.
     */
    private long mStartMills;

    public LoginPresenter(LoginActivity view, int sourcePageId) {
        super(view);
        mSourcePageId = sourcePageId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int sourcePageId = mSourcePageId;
        // Wall-clock time for the logger, unlike mStartMills, which uses the monotonic clock.
        LoginEventLogger.sLoginStartTime = System.currentTimeMillis();
        LoginEventLogger.sSourcePageId = sourcePageId;

        mStartMills = SystemClock.elapsedRealtime();

        // A fresh package is built for each event, always with the same page fields.
        ClientEvent.UrlPackage pkg = new ClientEvent.UrlPackage();
        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        // Action 1 marks this create event and is distinct from action 3 in onResume and action 2
        // in onPause.
        KwaiEvent.getIns().legacy().showEvent().action(1).status(1).urlPackage(pkg).referUrlPackage(pkg)
                .referElementPackage(null).contentPackage(null).log();

    }

    @Override
    public void onResume() {
        super.onResume();

        mStartMills = SystemClock.elapsedRealtime();

        ClientEvent.UrlPackage pkg = new ClientEvent.UrlPackage();

        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        // Here and in onCreate the page is its own referrer. Only onPause takes the referrer from
        // LogManager.
        KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackage(pkg).referUrlPackage(pkg)
                .referElementPackage(null).contentPackage(null).log();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Elapsed milliseconds narrowed to int. For example, a start of 10000 and a pause at 13500
        // give 3500.
        int durationMills = (int) (SystemClock.elapsedRealtime() - mStartMills);

        ClientEvent.UrlPackage pkg = new ClientEvent.UrlPackage();
        // login(全球版)
        pkg.category = 1;
        pkg.page = 54;
        pkg.pageUrl = "ks://overseaLogin";
        pkg.subPage = "";

        KwaiEvent.getIns().legacy().showEvent().timeCost(durationMills).action(2).status(1).urlPackage(pkg)
                .referUrlPackage(LogManager.getInstance().currentUrlPackage)
                .referElementPackage(LogManager.getInstance().currentElementPackage).contentPackage(null).log();
    }

}
