/*
 * The login state every screen reads: the signed-in user (id, name, gender, avatar) and session
 * token, kept in storage so they survive a restart. Signs in through the sign-in services, trades
 * their account token with the server for a LoginBean, publishes EVENT_ON_LOGIN_SUCCESS (and, on
 * logout, EVENT_ON_LOGOUT_SUCCESS and EVENT_IM_LOGOUT), and runs the action a login gate left
 * pending once the login succeeds. One instance, reached as Holder, Companion, Instance and
 * LoginManager.
 */
package xyz.fenverio.lolita.business.login.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.middleware.login.SignIn;

import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.PhoneLoginActivity;
import xyz.fenverio.lolita.business.login.apis.ILoginService;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.User;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;

public class LoginHelper {
    private static final String KEY_LOGIN_INFO = "login_info";
    private static final Gson GSON = new Gson();
    private static final LoginHelper INSTANCE = new LoginHelper();

    public LoginBean account;
    private Runnable mPendingAction;

    public interface LoginCallback {
        void onSuccess();

        default void onFailure(Exception e) {
            onError(e);
        }

        default void onError(Exception e) {
        }
    }

    public static final class Holder {
        public static LoginHelper getInstance() {
            return INSTANCE;
        }
    }

    public static final class Companion {
        public static LoginHelper getInstance() {
            return INSTANCE;
        }
    }

    public static final class Instance {
        public static LoginHelper get() {
            return INSTANCE;
        }
    }

    public static final class LoginManager {
        public static LoginHelper getInstance() {
            return INSTANCE;
        }

        public static LoginHelper get() {
            return INSTANCE;
        }

        public static LoginHelper prepare() {
            return INSTANCE;
        }
    }

    private LoginHelper() {
        // Whoever logs the user in (a sign-in here or the phone screen's presenter) publishes the
        // event; the action a gate left pending runs then.
        EventPublish.register("EVENT_ON_LOGIN_SUCCESS", (key, data) -> {
            Runnable action = mPendingAction;
            mPendingAction = null;
            if (action != null) {
                action.run();
            }
            return false;
        });
    }

    /** Reads the stored login, so a restart keeps the user logged in. */
    public void init() {
        String json = StorageManager.getInstance().getString(KEY_LOGIN_INFO);
        setAccount(json == null ? null : GSON.fromJson(json, LoginBean.class));
    }

    public void refresh() {
        init();
    }

    public boolean isLoggedIn() {
        return account != null && !TextUtils.isEmpty(account.getUserId());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public String getUserId() {
        return isLoggedIn() ? account.getUserId() : "";
    }

    public String getUid() {
        return getUserId();
    }

    public String getToken() {
        return isLoggedIn() ? account.getToken() : null;
    }

    public User getCurrentUser() {
        if (!isLoggedIn()) {
            return null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.getUserId());
        user.addProperty("name", account.getUserInfo() != null ? account.getUserInfo().getName() : "");
        return GSON.fromJson(user, User.class);
    }

    public void saveLoginInfo(LoginBean bean) {
        StorageManager.getInstance().putString(KEY_LOGIN_INFO, GSON.toJson(bean));
        setAccount(bean);
    }

    public void clearLoginInfo() {
        StorageManager.getInstance().remove(KEY_LOGIN_INFO);
        StorageManager.getInstance().remove("login_type_key");
        setAccount(null);
    }

    private void setAccount(LoginBean bean) {
        account = bean;
        if (isLoggedIn()) {
            BizNetCommonParamInterceptor.PARAMS.put("uid", account.getUserId());
            BizNetCommonParamInterceptor.PARAMS.put("token", String.valueOf(account.getToken()));
        } else {
            BizNetCommonParamInterceptor.PARAMS.remove("uid");
            BizNetCommonParamInterceptor.PARAMS.remove("token");
        }
    }

    /**
     * Type 1 opens the phone sign-in screen (its result, request 1000, goes to the caller's
     * activity); types 3 (Facebook) and 4 (Google) sign in here and log the user in.
     */
    public void login(FragmentActivity activity, int type, LoginCallback callback) {
        if (type == SignIn.PHONE) {
            activity.startActivityForResult(new Intent(activity, PhoneLoginActivity.class), 1000);
            return;
        }
        signIn(activity, type, new IRpcService.CallbackAdapter<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                StorageManager.getInstance().put("login_type_key", bean.getType());
                saveLoginInfo(bean);
                if (callback != null) {
                    callback.onSuccess();
                }
                EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
            }

            @Override
            public void onFailure(Exception e, LoginBean data) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** Asks the sign-in service for an account token and trades it with the server. */
    public static void signIn(FragmentActivity activity, int type,
            IRpcService.Callback<LoginBean> callback) {
        SignIn.signIn(activity, type, new SignIn.Listener() {
            @Override
            public void onToken(String accountToken) {
                ApiFactory.create(activity, ILoginService.class).login(type, accountToken, callback);
            }

            @Override
            public void onCancel(String message) {
                callback.onFailure(new CancelException(message), null);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e, null);
            }
        });
    }

    /** Opens the login screen; after a login, pendingAction (if any) runs. */
    public void login(int pageId, Runnable pendingAction) {
        mPendingAction = pendingAction;
        Context context = ActivityStack.takeInstance();
        LoginActivity.start(context != null ? context : ContextProvider.getContext(), pageId);
    }

    public void requestLogin(int pageId, Runnable pendingAction) {
        login(pageId, pendingAction);
    }

    public void startLogin(int pageId, Runnable pendingAction) {
        login(pageId, pendingAction);
    }

    /** True when logged in (the caller acts now); otherwise opens the login screen and false. */
    public static boolean checkLogin(int pageId, Runnable pendingAction) {
        if (INSTANCE.isLoggedIn()) {
            return true;
        }
        INSTANCE.login(pageId, pendingAction);
        return false;
    }

    public static boolean ensureLogin(int pageId, Runnable pendingAction) {
        return checkLogin(pageId, pendingAction);
    }

    public void logout(LoginCallback callback) {
        logout(0, callback);
    }

    /** Ends the session on the server, then forgets the user and tells the listeners. */
    public void logout(int reason, LoginCallback callback) {
        ApiFactory.create(ContextProvider.getContext(), ILoginService.class)
                .logout(getToken(), new IRpcService.CallbackAdapter<BizBaseBean>() {
            @Override
            public void onSuccess(BizBaseBean result) {
                clearLoginInfo();
                mPendingAction = null;
                EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
                EventPublish.publish("EVENT_IM_LOGOUT");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e, BizBaseBean data) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
