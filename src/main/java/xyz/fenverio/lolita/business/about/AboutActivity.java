/*
 * Sets up a returnable top bar and shows the installed version name. Taps on the version text are
 * counted; the fifth tap stores super_mode as true in default storage and shows a toast.
 */
package xyz.fenverio.lolita.business.about;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * About screen: app name and version. Tapping the version five times turns on super_mode, which
 * shows the Super row in the settings.
 */
public class AboutActivity extends AppBaseActivity {
  private static final int SUPER_MODE_TAPS = 5;
  private int mVersionTaps;

  /**
   * A start from an Application context has no task to join, so FLAG_ACTIVITY_NEW_TASK is needed
   * there.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, AboutActivity.class);
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.about_activity_layout;
  }

  @Override
  public void initObjects() {
    ReturnableTopBarViewProxy topBarViewProxy = new ReturnableTopBarViewProxy(this, R.id.about_topbar);
    topBarViewProxy.setCenterTextRes(R.string.activity_label_about);
    new ReturnableTopBarPresenter(topBarViewProxy);
  }

  @Override
  public void initData() {
    String version;
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // With no package info the text reads "Version " followed by nothing.
      version = "";
    }
    TextView versionText = findViewById(R.id.about_version_text);
    versionText.setText("Version " + version);
    versionText.setOnClickListener(v -> {
      // The counter only grows and the check is equality, so the flag is written and the toast
      // shown once, on exactly the fifth tap, and later taps do nothing. The count is a plain
      // field, so a new instance of the activity starts again from zero.
      if (++mVersionTaps == SUPER_MODE_TAPS) {
        StorageManager.getDefault().putBoolean("super_mode", true);
        KwaiToast.info(this, R.string.toast_super_mode_on).show();
      }
    });
  }
}
