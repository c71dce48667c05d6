/*
 * Ties message list analytics to the presenter lifecycle: creation logs a show event, each resume
 * logs a resume event, and destruction logs a hide event before clearing the recommended user ids.
 */
package xyz.fenverio.lolita.business.main.im.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.mvp.IBaseView;

import java.util.Collections;

import xyz.fenverio.lolita.business.main.im.logger.ImMessageEvents;

public class ImMessagePresenter extends BasePresenter {

    public ImMessagePresenter(IBaseView rootView) {
        super(rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImMessageEvents.reportMessageListShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImMessageEvents.reportMessageListResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImMessageEvents.reportMessageListHide();
        // Cleared only after the hide report, so that final event still carries the ids.
        ImMessageEvents.setRecoUserIds(Collections.emptyList());
    }
}
