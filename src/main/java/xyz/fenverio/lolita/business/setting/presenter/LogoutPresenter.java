/*
 * Drives the logout row: the row is visible only while the user is logged in, a confirmation
 * dialog guards the action, and a confirmed logout calls the login manager with a callback. On
 * success the row is hidden, the settings activity closes and the feed caches of the user who
 * logged out are removed. On failure a network error toast is shown and the screen stays as it is.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import android.app.Dialog;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.setting.viewproxy.LogoutViewProxy;

public class LogoutPresenter extends BasePresenter<LogoutViewProxy> {

    public LogoutPresenter(LogoutViewProxy logoutViewProxy) {
        super(logoutViewProxy);
    }

    public final void showLogoutDialog() {
        // The positive button passes the dialog to onLogoutConfirmed; the negative button only
        // dismisses it.
        new KwaiDialog.Builder(getContext())
                .content(getString(R.string.dialog_confirm_logout_content_text))
                .positiveButton(getString(R.string.dialog_exit_logout_btn), this::onLogoutConfirmed)
                .negativeButton(getString(R.string.dialog_cancel_text_btn), Dialog::dismiss)
                .positiveBtnColor(getContext().getResources().getColor(R.color.setting_positive_item_text_color))
                .show();
    }

    private void onLogoutConfirmed(Dialog dialog) {
        // Read before logout so that the cache key built later belongs to the user being logged
        // out.
        final String userId = LoginHelper.LoginManager.getInstance().getUserId();
        LoginHelper.LoginManager.getInstance().logout(new LoginHelper.LoginCallback() {
            @Override
            public final void onSuccess() {
                // Runs in the callback after the dialog has been dismissed; the cast below
                // requires the context to be a BaseActivity.
                mView.setVisible(View.GONE);
                ((BaseActivity)getContext()).finish();
                clearFeedCache(userId);
            }

            @Override
            public final void onError(Exception e) {
                KwaiToast.error(getContext(), R.string.toast_net_error).show();
            }
        });
        // Dismissed right after the request is issued, without waiting for its result, so an error
        // surfaces only as the toast.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on each resume so that the row tracks login changes made while the screen was
        // paused.
        if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
            mView.setVisible(View.VISIBLE);
        } else {
            mView.setVisible(View.GONE);
        }
    }

    // 退出登录后清除 feed 缓存
    static void clearFeedCache(String userId) {
        CacheStorage.getInstance();
        // These keys must match the ones the feed data is cached under, or the old feed survives
        // logout; the profile is stored under its user's id (ProfileUserInfoPresenter).
        String feedDataCacheKey_Home = "CACHE_REFRESH_FEED_DATA_LIST-2";
        CacheStorage.remove(feedDataCacheKey_Home);
        CacheStorage.getInstance();
        String prefetchFeedCacheKey = "CACHE_PREFETCH_FEED_DATA_LIST-2";
        CacheStorage.remove(prefetchFeedCacheKey);

        // Per-user key in the feed preference store; e.g. user id 42 gives feed_cache_key_42.
        String feedCacheKey = "feed_cache_key_" + userId;
        StorageManager.get("feed").remove(feedCacheKey);
    }
}
