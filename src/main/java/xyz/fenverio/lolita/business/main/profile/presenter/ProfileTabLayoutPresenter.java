/*
 * Hosts the profile page's post and download tabs as fragments in one container and switches
 * between them by tag. Both fragments are built once in the constructor. switchPage first looks
 * the tag up in the fragment manager, hides the current fragment, then shows the one it found or
 * adds the stored instance, and commits and runs the transaction at once. onCreate opens the post
 * tab. The page logger is called on resume only while the page is not hidden, and on every show.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.ProfileDownloadFragment;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTabLayoutViewProxy;

public class ProfileTabLayoutPresenter extends BasePresenter<ProfileTabLayoutViewProxy> {

  private Fragment mCurrentFragment;
  private Map<String, BaseFragment> mFragmentMap = new HashMap<>();
  private String mCurrentFragmentTag = "";
  private boolean isHidden;

  public ProfileTabLayoutPresenter(ProfileTabLayoutViewProxy viewProxy) {
    super(viewProxy);
    mFragmentMap.clear();
    // These two tags are the only ones switchPage can add; a tag found neither in the fragment
    // manager nor here makes switchPage return without changes.
    mFragmentMap.put("page_post", new ProfilePostFragment());
    mFragmentMap.put("page_download", new ProfileDownloadFragment());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    switchPage("page_post");
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isHidden) {
      ProfileHelper.onPageVisible();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    isHidden = hidden;
    if (!hidden) {
      ProfileHelper.onPageVisible();
    }
  }

  public final void switchPage(String tag) {
    // The view's context is cast to BaseActivity, so any other context type throws
    // ClassCastException here.
    FragmentManager fragmentManager = ((BaseActivity) mView.getContext())
        .getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
    // On the first switch to a tag, the stored fragment is added under that tag, so later switches
    // find it through the manager and only show it.
    if (targetFragment == null) {
      targetFragment = mFragmentMap.get(tag);
      if (targetFragment == null) {
        return;
      }
      if (mCurrentFragment != null) {
        fragmentTransaction.hide(mCurrentFragment);
      }
      if (!targetFragment.isAdded()) {
        fragmentTransaction.add(R.id.profile_works_container, targetFragment, tag);
      }
    } else {
      if (mCurrentFragment != null) {
        fragmentTransaction.hide(mCurrentFragment);
      }
      fragmentTransaction.show(targetFragment);
    }
    // The current fragment and tag are updated before the commit, so they change even if executing
    // the transaction throws below.
    mCurrentFragment = targetFragment;
    mCurrentFragmentTag = tag;
    fragmentTransaction.commit();
    try {
      // The commit is run at once so the fragment is in place when switchPage returns. A failure
      // is logged, reported through CrashReport and shown as a server-error toast.
      fragmentManager.executePendingTransactions();
    } catch (Exception e) {
      L.e("ProfileTabLayoutPresent", "preloadPage: ", e);
      CrashReport
          .postCatchedException(new RuntimeException("switchPage:" + e.toString()));
      KwaiToast.info(getContext(), R.string.toast_server_error).show();
      return;
    }
  }
}
