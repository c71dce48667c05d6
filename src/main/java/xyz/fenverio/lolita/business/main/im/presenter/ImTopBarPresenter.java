/*
 * Puts the message title on the top bar on create. On every resume it sets end view visibility
 * from the login state and sets the notification badge text from a count held in default storage.
 */
package xyz.fenverio.lolita.business.main.im.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImTopBarViewProxy;

public class ImTopBarPresenter extends BasePresenter<ImTopBarViewProxy> {
    public ImTopBarPresenter(ImTopBarViewProxy rootView) {
        super(rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.mImTopBarAdapter.setCenterTextStr(getString(R.string.chat_message_title_message));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on each resume, so logging in or out elsewhere shows up as soon as the page
        // comes back.
        if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
            mView.setEndViewVisible(true);
        } else {
            mView.setEndViewVisible(false);
        }

        // A missing key reads as 0, and counts of 100 or more show as 99+; for example, 150 shows
        // 99+ and 42 shows 42.
        int notifyCount = StorageManager.getDefault().getInt("notify_count", 0);
        if (notifyCount >= 100) {
            mView.mImTopBarAdapter.setNotifyCountText("99+");
        } else {
            mView.mImTopBarAdapter.setNotifyCountText(String.valueOf(notifyCount));
        }

    }
}
