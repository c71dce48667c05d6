/*
 * Shows a not-logged-in cover over the profile page. Its root consumes every touch so the content
 * beneath it cannot be used, and its login button calls ProfileNotLoginPresenter.startLogin.
 * setLoginViewVisible shows or hides the cover.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileNotLoginPresenter;

public class ProfileNotLoginViewProxy extends ViewProxy<ProfileNotLoginPresenter, View> {
  private TextView mLoginBtn;

  public ProfileNotLoginViewProxy(BaseFragment baseFragmeng, int contentViewRes) {
    super(baseFragmeng, contentViewRes);
  }

  @Override
  public void findViews() {
    mLoginBtn = (TextView) findViewById(R.id.not_login_to_login_btn);
  }

  @Override
  public void initObjects() {
    super.initObjects();

    mView.setOnTouchListener((view, motionEvent) -> consumeTouchEvent(view, motionEvent));
  }

  /**
   * Returning true consumes every touch on the root, including touches outside the login button.
   */
  private static boolean consumeTouchEvent(View view, MotionEvent motionEvent) {
    return true;
  }

  private void onLoginButtonClick(View view) {
    ProfileNotLoginPresenter.startLogin();
  }

  @Override
  public void setListener() {
    mLoginBtn.setOnClickListener((view) -> onLoginButtonClick(view));
  }

  public final void setLoginViewVisible(boolean show) {
    // Hiding uses INVISIBLE, so the cover keeps its space in the layout.
    mView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }
}
