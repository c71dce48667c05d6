/*
 * A preview container that overlays play and pause buttons from an inflated layout and switches
 * between them. A touch or a press of play shows the pause button and schedules it to hide three
 * seconds later. A press of pause shows the play button and cancels any pending hide. Click
 * handlers notify the optional listener first, then swap the buttons.
 */
package xyz.fenverio.lolita.business.edit.video.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import com.kwai.android.foundation.crop.PreviewContainer;

import xyz.fenverio.lolita.business.R;

public class EditVideoPreviewTextureView extends PreviewContainer {
  private OnPlayClickListener playListener;
  private OnPauseClickListener pauseListener;
  /**
   * Created on the constructing thread's looper; its only posted task is the delayed hide, so
   * clearing all of its callbacks cancels exactly that.
   */
  private Handler handler = new Handler();
  private View playButton;
  private View pauseButton;

  public EditVideoPreviewTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(getContext()).inflate(
            R.layout.edit_video_preview_texture_crl_layout, this, true);
    playButton = findViewById(R.id.edit_video_preview_play_btn);
    pauseButton = findViewById(R.id.edit_video_preview_pause_btn);

    playButton.setOnClickListener(this::onPlayButtonClicked);
    pauseButton.setOnClickListener(this::onPauseButtonClicked);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is acted on, and every event still reaches the superclass so its own touch
    // handling keeps working.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        showPauseButton();
        break;
      }
    }
    return super.onTouchEvent(event);
  }

  public final void showPauseButton() {
    // Dropping the earlier hide makes repeated taps restart the full three-second window instead
    // of hiding early.
    handler.removeCallbacksAndMessages(null);
    pauseButton.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.INVISIBLE);
    // auto-hide the pause button after three seconds
    handler.postDelayed(this::hidePauseButton, TimeUnit.SECONDS.toMillis(3));
  }

  /**
   * The play button stays invisible, so no control is shown until the next touch.
   */
  private void hidePauseButton() {
    pauseButton.setVisibility(View.INVISIBLE);
  }

  public final void showPlayButton() {
    // Cancels a pending auto-hide so the play button remains with no timeout.
    handler.removeCallbacksAndMessages(null);
    pauseButton.setVisibility(View.INVISIBLE);
    playButton.setVisibility(View.VISIBLE);
  }

  public void setOnPlayClickListener(OnPlayClickListener listener) {
    playListener = listener;
  }

  public void setOnPauseClickListener(OnPauseClickListener listener) {
    pauseListener = listener;
  }

  private void onPauseButtonClicked(View view) {
    if (pauseListener != null) {
      pauseListener.onPauseBtnClick();
    }
    showPlayButton();
  }

  private void onPlayButtonClicked(View view) {
    if (playListener != null) {
      playListener.onPlayBtnClick();
    }
    showPauseButton();
  }

  //region interfaces
  public interface OnPlayClickListener {
    void onPlayBtnClick();
  }

  public interface OnPauseClickListener {
    void onPauseBtnClick();
  }
  //endregion
}
