/*
 * Shows the delete-account row only to logged-in users outside two channels, deciding again on
 * every resume so that a login or logout made while the screen was paused is reflected.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.setting.viewproxy.DeleteUserViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class DeleteUserPresenter extends BasePresenter<DeleteUserViewProxy> {
    public DeleteUserPresenter(DeleteUserViewProxy deleteUserViewProxy) {
        super(deleteUserViewProxy);
    }

    @Override
    public void onResume() {
        super.onResume();

        // google_play、shalltry_int 渠道或未登录 --> 隐藏删除账号
        if (AppConfig.getChannel().equalsIgnoreCase("google_play")
                || AppConfig.getChannel().equalsIgnoreCase("shalltry_int")
                || !LoginHelper.LoginManager.getInstance().isLoggedIn()) {
            // Channel names are compared ignoring case, so GOOGLE_PLAY also hides the row.
            mView.setVisible(false);
        } else {
            mView.setVisible(true);
        }
    }
}
