/*
 * Opens the privacy policy web page with a region parameter chosen from the app locale, then logs
 * the click.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.mvp.IBaseView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.framework.base.AppHolder;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class PrivacyPresenter extends BasePresenter {

    public PrivacyPresenter(IBaseView view) {
        super(view);
    }

    /**
     * region is cn when the app locale's language equals Chinese, otherwise en. For example, zh-TW
     * gives cn and fr-FR gives en. The click is logged after the page start is requested.
     */
    public final void openPrivacyPolicy() {
        Map<String, String> params = new HashMap<>();

        boolean isChinese = AppHolder.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage());
        if (!isChinese) {
            params.put("region", "en");
        } else {
            params.put("region", "cn");
        }

        KwaiWebViewActivity.start(getContext(),
                "https://m.service.example/public/privacy",
                getString(R.string.web_title_privacy_policy_title), params);
        LoginEventLogger.logClick("login_privacy_policy_click", 0);
    }

}
