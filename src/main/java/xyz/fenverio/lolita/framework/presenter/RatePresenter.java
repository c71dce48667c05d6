/*
 * Shows a rating dialog over the presenter's host activity and listens for its feedback callback.
 * When that callback fires with a score of 3 or less, a web page titled with the feedback label
 * opens; higher scores do nothing here.
 */
package xyz.fenverio.lolita.framework.presenter;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.RatingDialog;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class RatePresenter extends BasePresenter {

    public RatePresenter(IBaseView view) {
        super(view);
    }

    public final void showRateDialog() {
        RatingDialog dialog = new RatingDialog();
        dialog.feedbackListener = view -> openFeedbackPage(dialog, view);
        dialog.setCanceledOnTouchOutside(false);
        // getContext() must be a BaseActivity, since the dialog needs its support fragment
        // manager; any other context throws ClassCastException.
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "rate_dialog");
    }

    // A low rating leads the user to the feedback page
    private void openFeedbackPage(RatingDialog dialog, View view) {
        int score = dialog.score;
        // The score is read when the callback fires, not when the dialog opened. A score of 3
        // opens the page; a score of 4 does not.
        if (score <= 3) {
            KwaiWebViewActivity.start(getContext(), "https://m.app.example/feedback",
                    getString(R.string.activity_label_feedback));
        }
    }
}
