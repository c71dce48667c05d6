/*
 * Shows the launch statement dialog. Two text links open the user agreement and the privacy policy
 * in the in-app web view, and the confirm button records acceptance and dismisses the dialog.
 * SplashActivity.navigateNext checks the stored statement_alert_flag, so once confirmed the dialog
 * is not shown again. The dismiss listener set by the splash then opens the home screen.
 */
package xyz.fenverio.lolita.business.splash;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseDialogFragment;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.base.AppHolder;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public final class StatementDialogFragment extends BaseDialogFragment {

  private TextView userProtocolView;

  private TextView privacyProtocolView;

  private TextView knowButton;

  @Override
  public final int getLayoutRes() {
    return R.layout.statement_dialog_layout;
  }

  @Override
  public final void findViews() {
    super.findViews();
    userProtocolView = (TextView) findViewById(R.id.statement_user_protocol);
    privacyProtocolView = (TextView) findViewById(R.id.statement_privacy_protocol);
    knowButton = (TextView) findViewById(R.id.statement_know_btn);
  }

  @Override
  public final void setListener() {
    super.setListener();
    userProtocolView.setOnClickListener(this::openUserAgreement);
    privacyProtocolView.setOnClickListener(this::openPrivacyPolicy);
    knowButton.setOnClickListener(this::onKnowClick);
  }

  /**
   * The region parameter is cn when the app locale's language is Chinese, whatever its country,
   * and en for every other language. openPrivacyPolicy applies the same rule.
   */
  private void openUserAgreement(View view) {
    Map<String, String> params = new HashMap<>();
    if (AppHolder.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
      params.put("region", "cn");
    } else {
      params.put("region", "en");
    }
    String title = getString(R.string.web_title_user_agreement_title);
    KwaiWebViewActivity.start(getContext(), "https://m.app.example/public/agreement", title, params);
  }

  private void openPrivacyPolicy(View view) {
    Map<String, String> params = new HashMap<>();
    if (AppHolder.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
      params.put("region", "cn");
    } else {
      params.put("region", "en");
    }
    String title = getString(R.string.web_title_privacy_policy_title);
    KwaiWebViewActivity.start(getContext(), "https://m.app.example/public/privacy", title, params);
  }

  /**
   * The flag is written before dismissing, so it is already set when the dismiss listener leads
   * into the home screen. dismissAllowingStateLoss still dismisses after the activity's state has
   * been saved.
   */
  private void onKnowClick(View view) {
    StorageManager.getDefault().put("statement_alert_flag", true);
    dismissAllowingStateLoss();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Window gravity, a transparent background and a size of 80 percent are applied again on every
    // resume.
    setDialogGravity(Gravity.CENTER);
    setDialogBgColor(android.R.color.transparent);
    setDialogSizePercent(0.8f);
  }
}
