/*
 * Loads and shows the signed-in user's profile header, and passes that profile on to the title,
 * edit page and other listeners. Login, resume, unhide and refresh events all lead to loadProfile.
 * loadProfile first binds any JSON copy kept in the "feed" store under a per-user key, then
 * fetches from the network; the fetched result is bound and written back as the new cached copy.
 * The last bound ProfileInfo is kept in mProfileInfo, which the like, post-count, title and
 * edit-button paths read. Listeners are registered in onCreate and removed in onDestroy, which
 * also cancels the pending fetch.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.text.TextUtils;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileUserInfoViewProxy;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class ProfileUserInfoPresenter extends BasePresenter<ProfileUserInfoViewProxy> {

  /**
   * Set before a fetch starts and cleared only in onComplete, so refresh triggers that arrive
   * while a fetch is running are dropped, not queued.
   */
  private boolean isLoading = false;
  private final IProfileService mProfileService;
  /**
   * Last profile bound to the view, from cache or network; null until the first bind.
   */
  private ProfileBean.ProfileInfo mProfileInfo;
  /**
   * Starts true so onResume does not load before onCreate runs; after that onHiddenChanged keeps
   * it in step with the fragment.
   */
  private boolean isHidden = true;
  private ICancelFeature mUserInfoCancel;

  /**
   * Listeners are kept in fields so the same instance given to register can later be given to
   * unRegister.
   */
  private final IEventListener mLoginListener = (key, data) -> onLoginEvent(key, data);
  private final IEventListener mRefreshListener = (key, data) -> onRefreshEvent(key, data);
  private final IEventListener mDeleteUploadCacheFeedListener = (key, data) -> onDeleteUploadCacheEvent(key, data);
  private final IEventListener mTitleStateListener = (key, data) -> onTitleStateEvent(key, data);

  public ProfileUserInfoPresenter(ProfileUserInfoViewProxy viewProxy) {
    super(viewProxy);
    mProfileService = ApiFactory.create(getContext(), IProfileService.class);
  }

  private boolean onLoginEvent(String key, Object data) {
    if ("EVENT_ON_LOGIN_SUCCESS".equals(key)) {
      loadProfile(LoginHelper.Companion.getInstance().getUserId());
    }
    return false;
  }

  private boolean onRefreshEvent(String key, Object data) {
    if (key.equals("EVENT_PROFILE_REFRESH") || key
        .equals("EVENT_PROFILE_REFRESH_USER_INFO")) {
      // Both keys take the network-only path and skip the cache read that loadProfile does first.
      refreshUserInfo(LoginHelper.Companion.getInstance().getUserId());
    } else if (key.equals("EVENT_PROFILE_REFRESH_USER_LIKE_INFO")) {
      // data must be an Integer delta; for example, a like count of 10 with diff -1 is rebound as
      // 9 with no network call.
      if (mProfileInfo == null) {
        return false;
      }
      int diff = (int) data;
      L.d("ProfileUserInfoPresente", "refreshUserLikeInfo() called with: diff = [" + diff + "]");
      mProfileInfo.setLikeCount(mProfileInfo.getLikeCount() + diff);
      mView.setUserInfo(mProfileInfo);
    } else if (key.equals("EVENT_PROFILE_REFRESH_USER_POST_INFO")) {
      // Re-shows the posts count already held in mProfileInfo; nothing is fetched.
      refreshPostsCount();
    }
    return false;
  }

  private boolean onDeleteUploadCacheEvent(String key, Object data) {
    refreshPostsCount();
    return false;
  }

  private boolean onTitleStateEvent(String key, Object data) {
    if (key.equals("EVENT_PROFILE_CHANGE_TITLE_STATE")) {
      // The title shows the name only when data is true and a profile has been bound; in every
      // other case an empty string is published.
      if (mProfileInfo != null && (boolean) data) {
        EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_CONTENT", mProfileInfo.getName());
      } else {
        EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_CONTENT", "");
      }
    }
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
    EventPublish.register("EVENT_PROFILE_REFRESH", mRefreshListener);
    EventPublish.register("EVENT_PROFILE_REFRESH_USER_INFO", mRefreshListener);
    EventPublish.register("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", mRefreshListener);
    EventPublish.register("EVENT_PROFILE_REFRESH_USER_POST_INFO", mRefreshListener);
    EventPublish.register("EVENT_DELETE_UPLOAD_CACHE_FEED", mDeleteUploadCacheFeedListener);
    EventPublish.register("EVENT_PROFILE_CHANGE_TITLE_STATE", mTitleStateListener);

    // From here onResume is allowed to load the profile.
    isHidden = false;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    isHidden = hidden;
    L.d("ProfileUserInfoPresente", "onHiddenChanged() called with: hidden = [" + hidden + "]");
    // Only EVENT_PROFILE_REFRESH is dropped while hidden; the other refresh keys still arrive.
    // Showing the fragment again re-registers it and reloads, which covers refreshes missed while
    // hidden.
    if (hidden) {
      EventPublish.unRegister("EVENT_PROFILE_REFRESH", mRefreshListener);
    } else {
      EventPublish.register("EVENT_PROFILE_REFRESH", mRefreshListener);
      initSelfUserInfo();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isHidden) {
      initSelfUserInfo();
    }
  }

  private void initSelfUserInfo() {
    L.d("ProfileUserInfoPresente", "initSelfUserInfo() called");
    // Nothing loads while signed out, and the view keeps whatever it last showed.
    if (!LoginHelper.Companion.getInstance().isLogin()) {
      return;
    }
    loadProfile(LoginHelper.Companion.getInstance().getUserId());
  }

  private void loadProfile(String userId) {
    // A null or empty user id stops here, before any cache key or request is built.
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    // The cache read comes first so stored data appears at once; the network result then replaces
    // it in the view and in the store.
    loadUserInfoFormCache(userId);
    refreshUserInfo(userId);
  }

  private void refreshUserInfo(final String userId) {
    L.d("ProfileUserInfoPresente", "refreshUserInfo() called with: userId = [" + userId + "]");
    // One fetch at a time. This guard also covers refreshes that come straight from
    // onRefreshEvent.
    if (isLoading) {
      return;
    }
    isLoading = true;

    mUserInfoCancel = mProfileService
        .fetchProfileUserInfo(userId, new IRpcService.Callback() {
          @Override
          public void onSuccess(Object data) {
            ProfileBean profileBean = (ProfileBean) data;
            L.d("ProfileUserInfoPresente", "onSuccess() called with: var1 = [" + profileBean + "]");
            // Other listeners get the fresh profile only while the user is still logged in.
            if (LoginHelper.Companion.getInstance().isLogin()) {
              EventPublish.publish("EVENT_PROFILE_EDIT_DONE_MODIFY_LOGIN_INFO",
                  profileBean.getProfileInfo());
            }

            // Binding and the cache write both depend on the fragment still being added, so a
            // response that arrives after it is detached is discarded.
            if (getAttachFragment() != null && getAttachFragment().isAdded()) {
              bindProfileInfoToView(profileBean.getProfileInfo());
              notifyRefreshDataNetSuccess(profileBean.getProfileInfo(), userId);
            }
          }

          @Override
          public void onFailure(Exception exception, Object data) {
            ProfileBean profileBean = (ProfileBean) data;
            L.d("ProfileUserInfoPresente", "onFailure() called with: var1 = [" + exception + "], profileBean = [" + profileBean + "]");
          }

          @Override
          public void onComplete(boolean completed) {
            // isLoading is cleared here, not in onSuccess or onFailure.
            isLoading = false;
          }
        });
  }

  private void refreshPostsCount() {
    // No profile has been bound yet, so there is no count to show.
    if (mProfileInfo == null) {
      return;
    }
    mView.setPostCount(mProfileInfo.getPostsCount());
  }

  private void bindProfileInfoToView(ProfileBean.ProfileInfo profileInfo) {
    L.d("ProfileUserInfoPresente", "bindProfileInfoToView() called with: profileInfo = [" + profileInfo + "]");

    mProfileInfo = profileInfo;
    mView.setUserInfo(mProfileInfo);
  }

  private void loadUserInfoFormCache(String userId) {
    // This is the same key notifyRefreshDataNetSuccess writes; for example, user id "42" gives
    // "feed_cache_key_42".
    String cacheKey = "feed_cache_key_" + userId;
    L.d("ProfileUserInfoPresente", "loadUserInfoFormCache() called with: userId = [" + userId + "]");
    if (!StorageManager.getStore("feed").contains(cacheKey)) {
      return;
    }
    try {
      String jsonCache = StorageManager.getStore("feed").getString(cacheKey, null);
      // A stored value that is empty binds nothing and is left in place.
      if (!TextUtils.isEmpty(jsonCache)) {
        L.d("ProfileUserInfoPresente", "loadUserInfoFormCache: loaded cache");
        Gson gson = new Gson();
        bindProfileInfoToView(
            gson.<ProfileBean.ProfileInfo>fromJson(jsonCache, new TypeToken<ProfileBean.ProfileInfo>() {
            }.getType()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // drop a cache entry that cannot be parsed
      StorageManager.getStore("feed").remove(cacheKey);
    }
  }

  private void notifyRefreshDataNetSuccess(ProfileBean.ProfileInfo profileBean, String userId) {
    L.d("ProfileUserInfoPresente", "notifyRefreshDataNetSuccess() called with: profileBean = ["
        + profileBean + "], userId = [" + userId + "]");
    Gson gson = new Gson();
    // Only the ProfileInfo is stored, which matches the type loadUserInfoFormCache2 parses back.
    String jsonHashMap = gson.toJson(profileBean);
    StorageManager.getStore("feed").putString("feed_cache_key_" + userId, jsonHashMap);
  }

  public final void onViewClick(View view) {
    int id = view.getId();
    if (id == R.id.profile_edit_profile_btn) {
      KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction2("CLICK_EDIT_BUTTON").log();
      // The edit page opens only after a profile has been bound. It gets the profile as JSON under
      // "userInfo" and is a bundled HTML asset.
      if (mProfileInfo != null) {
        String url =
            "file:///android_asset" + File.separator + "profileEdit" + File.separator + "profileEdit.html";
        KwaiWebViewActivity.WebViewParams webViewParams = new KwaiWebViewActivity.WebViewParams("");
        HashMap<String, String> data = new HashMap<>();
        Gson gson = new Gson();
        data.put("userInfo", gson.toJson(mProfileInfo));
        KwaiWebViewActivity.start(getContext(), url, webViewParams, data);
      }
    } else if (id == R.id.profile_avatar_iv) {
      // avatar click has no action
    } else if (id == R.id.profile_user_following_count_tv) {
      KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction2("CLICK_FOLLOWING").log();
      KwaiFlutterActivity.start(getContext(), "follow");
    } else if (id == R.id.profile_user_fan_count_tv) {
      KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction2("CLICK_FOLLOWER").log();
      KwaiFlutterActivity.start(getContext(), "fans");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
    EventPublish.unRegister("EVENT_PROFILE_REFRESH", mRefreshListener);
    EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_INFO", mRefreshListener);
    EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", mRefreshListener);
    EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_POST_INFO", mRefreshListener);
    EventPublish.unRegister("EVENT_DELETE_UPLOAD_CACHE_FEED", mDeleteUploadCacheFeedListener);
    EventPublish.unRegister("EVENT_PROFILE_CHANGE_TITLE_STATE", mTitleStateListener);

    // Cancels the handle from the most recent refreshUserInfo2 call.
    if (mUserInfoCancel != null) {
      mUserInfoCancel.cancel();
    }
  }
}
