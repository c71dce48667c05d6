/*
 * Login screen that pairs each control in its layout with a view proxy and a presenter: top bar,
 * phone, Facebook and Google buttons, feedback and privacy text. A LoginPresenter is given the
 * page id read from the launch extras. The static start method builds that launch intent. When the
 * page was opened for a result, every pause reports the current login state to KwaiWebRouter.
 */
package xyz.fenverio.lolita.business.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.login.presenter.FacebookLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.business.login.presenter.GoogleLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.LoginPresenter;
import xyz.fenverio.lolita.business.login.presenter.MobilePhoneLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.PrivacyPresenter;
import xyz.fenverio.lolita.business.login.presenter.TopBarPresenter;
import xyz.fenverio.lolita.business.login.viewproxy.FacebookLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.FeedbackViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.GoogleLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.MobilePhoneLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.PrivacyViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.TopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class LoginActivity extends AppBaseActivity implements IBaseView {

  /**
   * Stays 0 when the extras are missing or lack the key.
   */
  private int pageId;
  private boolean startedForResult;

  /**
   * Start page.
   */
  public static void start(Context context, int pageId) {
    Intent intent = new Intent(context, LoginActivity.class);
    // An Application context has no task of its own, and Android requires FLAG_ACTIVITY_NEW_TASK
    // to start an activity from one. Other non-Activity contexts are not given the flag here.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    intent.putExtra("EXTRA_PAGE_ID", pageId);
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.login_activity_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);

    if (bundle != null) {
      pageId = bundle.getInt("EXTRA_PAGE_ID", 0);
      // Only the key's presence matters; its value is never read.
      startedForResult = bundle.containsKey("_START_PAGE_FOR_RESULT_TAG");
    }
  }

  @Override
  public void initObjects() {
    TopBarViewProxy topBarViewProxy = new TopBarViewProxy(this, R.id.login_top_bar_view);
    // The presenters are not stored here; each is constructed with its view proxy and kept by that
    // pairing.
    new TopBarPresenter(topBarViewProxy);

    MobilePhoneLoginBtnViewProxy mobilePhoneLoginBtnViewProxy = new MobilePhoneLoginBtnViewProxy(
        this, R.id.login_mobile_phone_btn);
    new MobilePhoneLoginBtnPresenter(mobilePhoneLoginBtnViewProxy);

    FacebookLoginBtnViewProxy facebookLoginBtnViewProxy = new FacebookLoginBtnViewProxy(
        this, R.id.login_facebook_btn);
    new FacebookLoginBtnPresenter(facebookLoginBtnViewProxy);

    GoogleLoginBtnViewProxy googleLoginBtnViewProxy = new GoogleLoginBtnViewProxy(
        this, R.id.login_google_btn);
    new GoogleLoginBtnPresenter(googleLoginBtnViewProxy);

    FeedbackViewProxy feedbackViewProxy = new FeedbackViewProxy(this, R.id.login_send_feedback_btn);
    new FeedbackPresenter(feedbackViewProxy);

    PrivacyViewProxy privacyTextViewProxy = new PrivacyViewProxy(this, R.id.login_privacy_text);
    new PrivacyPresenter(privacyTextViewProxy);

    // Receives pageId, so parseBundle must have run before initObjects for the value to be
    // anything but 0.
    new LoginPresenter(this, pageId);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Runs on every pause, not only when the screen closes. A later pause therefore overwrites the
    // earlier result with the login state at that moment: 1 when logged in, 3 otherwise.
    if (startedForResult) {
      if (LoginHelper.Holder.getInstance().isLoggedIn()) {
        KwaiWebRouter.setResultForNative(1);
      } else {
        KwaiWebRouter.setResultForNative(3);
      }
    }
  }
}
