/* A stand-in of the Kwai widget library's KwaiPlayerView, written from its callers: a FrameLayout
 * around a video texture (T, the first TextureView child of its layout, else set with setTexture)
 * with a cover, a blurred-background image, the last frame, a loading spinner, a seek bar and time
 * texts. A tap reports the gesture that fits the current State. No player is inside: the caller
 * drives the texture and sets the state. */
package com.kwai.android.widget.support.playerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;
import com.kwai.android.widget.support.playerview.supplier.DefaultWidgetResourceSupplier;

public class KwaiPlayerView<T extends TextureView> extends FrameLayout {
  public enum ScreenMode { NORMAL, FULL_SCREEN }

  public interface OnStateChangeListener {
    void onStateChanged(State state);
  }

  private T mTexture;
  private final KwaiImageView mBackground;
  private final KwaiImageView mCover;
  private final ImageView mLastFrame;
  private View mLoading, mSeekBar, mCurrentTime, mTotalTime;
  private State mState = State.READY_TO_PLAY;
  private ScreenMode mScreenMode = ScreenMode.NORMAL;
  private IWidgetViewController.OnGestureHappenedListener mGestureListener;
  private OnStateChangeListener mStateChangeListener;
  private Runnable mOnDetached;
  private SeekBar.OnSeekBarChangeListener mSeekListener;
  private boolean mScaleTextureArea;
  private float mFitRatio;
  private int mNestedOffset;

  public KwaiPlayerView(Context context) { this(context, null); }

  public KwaiPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mBackground = new KwaiImageView(context);
    mCover = new KwaiImageView(context);
    mLastFrame = new ImageView(context);
    mLastFrame.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(mBackground, 0, match());
    addView(mCover, match());
    addView(mLastFrame, match());
    setWidgetResourceSupplier(new DefaultWidgetResourceSupplier());
    setOnClickListener(v -> onTap());
  }

  private static LayoutParams match() {
    return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void onFinishInflate() {
    super.onFinishInflate();
    for (int i = 0; i < getChildCount() && mTexture == null; i++) {
      if (getChildAt(i) instanceof TextureView) {
        mTexture = (T) getChildAt(i);
        // the texture sits above the background image and under the cover
        removeViewAt(i);
        addView(mTexture, 1, mTexture.getLayoutParams());
      }
    }
    applyState();
  }

  public T getTexture() { return mTexture; }

  public void setTexture(T texture) {
    if (mTexture != null) {
      removeView(mTexture);
    }
    mTexture = texture;
    if (texture != null) {
      addView(texture, 1, match());
    }
  }

  public void setWidgetResourceSupplier(DefaultWidgetResourceSupplier supplier) {
    for (View v : new View[] {mLoading, mSeekBar, mCurrentTime, mTotalTime}) {
      if (v != null) {
        removeView(v);
      }
    }
    Context c = getContext();
    mLoading = widget(supplier.getLoadingResId(), () -> new ProgressBar(c), Gravity.CENTER);
    mSeekBar = widget(supplier.getSeekBarResId(), () -> new SeekBar(c), Gravity.BOTTOM);
    mCurrentTime = widget(supplier.getVideoBottomBarContainerResId(), () -> new TextView(c), Gravity.BOTTOM | Gravity.START);
    mTotalTime = widget(supplier.getTotalTimeResId(), () -> new TextView(c), Gravity.BOTTOM | Gravity.END);
    if (mSeekBar instanceof SeekBar) {
      ((SeekBar) mSeekBar).setOnSeekBarChangeListener(mSeekListener);
    }
    applyState();
  }

  private interface Maker {
    View make();
  }

  private View widget(int res, Maker builtIn, int gravity) {
    if (res == -1) {
      return null;
    }
    View v = res == 0 ? builtIn.make() : LayoutInflater.from(getContext()).inflate(res, this, false);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    if (gravity == Gravity.BOTTOM) {
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    addView(v, lp);
    return v;
  }

  private void onTap() {
    IWidgetViewController.OnGestureHappenedListener l = mGestureListener;
    if (l == null) {
      return;
    }
    switch (mState) {
      case READY_TO_PLAY:
      case PAUSING:
        l.onPlayClick();
        break;
      case READY_TO_PAUSE:
        l.onPauseClick();
        break;
      case READY_TO_RETRY:
        l.onRetryClick();
        break;
      case READY_TO_REPLAY:
        l.onReplayClick();
        break;
      default:
        l.onJustClickClearScreen();
        break;
    }
  }

  public void setState(State state) {
    mState = state;
    applyState();
    if (state == State.CLEAR && mGestureListener != null) {
      mGestureListener.onScreenCleared();
    }
    if (mStateChangeListener != null) {
      mStateChangeListener.onStateChanged(state);
    }
  }

  public State getState() { return mState; }

  private void applyState() {
    boolean playing = mState == State.READY_TO_PAUSE || mState == State.CLEAR;
    mCover.setVisibility(mState == State.READY_TO_PLAY || mState == State.LOADING ? VISIBLE : GONE);
    mLastFrame.setVisibility(!playing && mLastFrame.getDrawable() != null && mState != State.READY_TO_PLAY ? VISIBLE : GONE);
    show(mLoading, mState == State.LOADING);
    show(mSeekBar, mState != State.CLEAR && mState != State.READY_TO_PLAY);
    show(mCurrentTime, mState != State.CLEAR && mState != State.READY_TO_PLAY);
    show(mTotalTime, mState != State.CLEAR);
  }

  private static void show(View v, boolean shown) {
    if (v != null) {
      v.setVisibility(shown ? VISIBLE : GONE);
    }
  }

  public void setGestureHappenedListener(IWidgetViewController.OnGestureHappenedListener l) { mGestureListener = l; }

  public void setStateChangeListener(OnStateChangeListener l) { mStateChangeListener = l; }

  public void setOnDetachedListener(Runnable r) { mOnDetached = r; }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mOnDetached != null) {
      mOnDetached.run();
    }
  }

  public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
    mSeekListener = l;
    if (mSeekBar instanceof SeekBar) {
      ((SeekBar) mSeekBar).setOnSeekBarChangeListener(l);
    }
  }

  /** progress in 0..100 of the seek bar. */
  public void seek(int progress) {
    if (mSeekBar instanceof SeekBar) {
      ((SeekBar) mSeekBar).setProgress(progress);
    }
  }

  public void changeCurrentPositionText(String text) {
    if (mCurrentTime instanceof TextView) {
      ((TextView) mCurrentTime).setText(text);
    }
  }

  public void changeTotalDurationText(String text) {
    if (mTotalTime instanceof TextView) {
      ((TextView) mTotalTime).setText(text);
    }
  }

  public void loadLastFrameImg(Bitmap bitmap) {
    mLastFrame.setImageBitmap(bitmap);
    applyState();
  }

  /** ratio is height / width of the video; the cover keeps it. */
  public void loadCoverImg(String url, float ratio, RequestListener requestListener, ControllerListener controllerListener) {
    if (ratio > 0) {
      mCover.setAspectRatio(1f / ratio);
    }
    mCover.setController(Fresco.newDraweeControllerBuilder()
        .setOldController(mCover.getController())
        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setRequestListener(requestListener).build())
        .setControllerListener(controllerListener)
        .build());
  }

  public void loadBackgroundImg(String url) {
    mBackground.setImageURI(Uri.parse(url));
  }

  public void setEnableScaleTextureArea(boolean enable) {
    mScaleTextureArea = enable;
    requestLayout();
  }

  /** height / width the texture area keeps when scaling is on. */
  public void setTextureAreaFitRatio(float ratio) {
    mFitRatio = ratio;
    requestLayout();
  }

  /** The view scrolled by offset pixels inside a nested scroll: the texture follows. */
  public void onNestedScrollOffsetChange(int offset) {
    mNestedOffset = offset;
    if (mTexture != null) {
      mTexture.setTranslationY(-offset / 2f);
    }
  }

  public ScreenMode getScreenMode() { return mScreenMode; }

  public void setScreenMode(ScreenMode mode) {
    ScreenMode old = mScreenMode;
    mScreenMode = mode;
    if (mGestureListener != null && old != mode) {
      mGestureListener.onChangeModeClick(old);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (mTexture != null && mScaleTextureArea && mFitRatio > 0) {
      int w = r - l;
      int h = Math.min(b - t, (int) (w * mFitRatio));
      int top = (b - t - h) / 2;
      mTexture.layout(0, top, w, top + h);
    }
  }
}
