/*
 * Inflates the rating layout and stores each rate-bar value in score. Submit sends score through
 * the score service, calls feedbackListener if one is set, then dismisses. The outside-touch
 * choice is kept in a field, so it can be set before the dialog exists and is applied in onStart.
 */
package xyz.fenverio.lolita.business.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.fragment.BaseDialogFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.presenter.apis.IScoreService;
import xyz.fenverio.lolita.framework.widge.rate.AnimateRateBar;

/**
 * Asks for a 1 to 5 star rating. Submitting records the score on the server, hands the tap to
 * feedbackListener (which reads score) and closes the dialog.
 */
public class RatingDialog extends BaseDialogFragment {

  /** The tapped star, 1 to 5; 0 until the user rates. */
  public int score;
  /**
   * Receives the submit button view, after the record call and before the dismiss.
   */
  public View.OnClickListener feedbackListener;
  private boolean mCanceledOnTouchOutside = true;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.rating_dialog_layout, container, false);
    View submit = root.findViewById(R.id.rating_dialog_submit_btn);
    AnimateRateBar rateBar = root.findViewById(R.id.rating_dialog_rate_bar);
    rateBar.setRateChangedListener(value -> {
      score = value;
      // Each rating change overwrites score, so the last value chosen is the one sent.
      submit.setEnabled(true);
    });
    submit.setOnClickListener(v -> {
      ApiFactory.create(getContext(), IScoreService.class).record(score);
      if (feedbackListener != null) {
        feedbackListener.onClick(v);
      }
      // Allowing state loss lets the dismiss go through even after the host has saved its state.
      dismissAllowingStateLoss();
    });
    return root;
  }

  public void setCanceledOnTouchOutside(boolean cancel) {
    mCanceledOnTouchOutside = cancel;
    // Before the dialog exists the value is only stored; onStart applies it.
    if (getDialog() != null) {
      getDialog().setCanceledOnTouchOutside(cancel);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reapplied on every start, so the choice also holds for a dialog created after the setter was
    // called.
    getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);
  }
}
