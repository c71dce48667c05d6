package xyz.fenverio.lolita.business.login.viewproxy;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.business.login.presenter.PrivacyPresenter;
import xyz.fenverio.lolita.framework.base.AppHolder;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * Shows the warning text followed by two bold clickable links: the privacy policy and the user
 * agreement.
 */
public class PrivacyViewProxy extends ViewProxy<PrivacyPresenter, TextView> {

    public PrivacyViewProxy(BaseActivity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void initObjects() {
        ViewHelper.setupTextView(mView);
    }

    @Override
    public void initData() {
        super.initData();

        //--------------------------------
        //  预警信息
        //--------------------------------
        CharSequence warning = new SpannableStringBuilder(getResources().getString(R.string.login_policy_warning_text));

        //--------------------------------
        //  隐私政策
        //--------------------------------
        SpannableStringBuilder privacy_policy_text = new SpannableStringBuilder(getResources().getString(R.string.login_policy_privacy_policy_text));
        // Each span covers its whole segment and is set before the append.
        // SpannableStringBuilder.append keeps spans, so they shift with the text.
        privacy_policy_text.setSpan(new BoldLinkSpan() {
            @Override
            public final void onClick(View widget) {
                // The presenter is read at click time, not when the span is built.
                PrivacyPresenter presenter = PrivacyViewProxy.this.mPresenter;
                presenter.openPrivacyPolicy();
            }
        }, 0, privacy_policy_text.length(), Spanned.SPAN_COMPOSING);

        //--------------------------------
        //  用户协议
        //--------------------------------
        SpannableStringBuilder user_agreement_text = new SpannableStringBuilder(getResources().getString(R.string.login_policy_user_agreement_text));
        user_agreement_text.setSpan(new BoldLinkSpan() {
            @Override
            public final void onClick(View widget) {
                PrivacyPresenter presenter = PrivacyViewProxy.this.mPresenter;

                Map<String, String> params = new HashMap<>();

                // This copies the region rule in PrivacyPresenter.openPrivacyPolicy. Change both
                // together.
                boolean isChinese = AppHolder.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage());
                if (!isChinese) {
                    params.put("region", "en");
                } else {
                    params.put("region", "cn");
                }

                KwaiWebViewActivity.a(presenter.getContext(),
                        "https://m.service.example/public/agreement",
                        presenter.getString(R.string.web_title_user_agreement_title), params);
                // It shares its event name and code with the privacy-policy click, so the two
                // links are not told apart in logs.
                LoginEventLogger.logClick("login_privacy_policy_click", 0);
            }
        }, 0, user_agreement_text.length(), Spanned.SPAN_COMPOSING);

        //--------------------------------
        //  拼装
        //--------------------------------
        SpannableStringBuilder hintText = new SpannableStringBuilder()
                .append(warning)
                .append(" ")
                .append(privacy_policy_text)
                .append(" ")
                .append(user_agreement_text);

        mView.setText(hintText);
    }

    private void onPolicyClick(View v) {
        PrivacyPresenter presenter = mPresenter;
        presenter.openPrivacyPolicy();
    }

    @Override
    public void setListener() {
        // A tap anywhere on the text, not only on the links, also opens the privacy policy.
        mView.setOnClickListener(this::onPolicyClick);
    }

    /**
     * super is not called, so the default link color and underline are dropped. Only fake bold is
     * applied.
     */
    abstract static class BoldLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
        }
    }

}
