/*
 * Shows five tappable stars that replay a staggered bounce-and-crossfade animation until the user
 * taps one. After a tap the loop stops and the stars up to the tapped one stay filled. The
 * constructor builds the star frames and starts the loop. Each run is one AnimatorSet whose end
 * listener resets the stars and starts a fresh set, while a tap cancels the set so that it only
 * resets.
 */
package xyz.fenverio.lolita.framework.widge.rate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;

@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"})
public class AnimateRateBar extends LinearLayout implements View.OnClickListener {
  // Keyframes are spread evenly over the 400 ms animation, so each of the five steps lasts 80 ms:
  // grow to 1.2, settle, dip to 0.9, return to 1.
  private static final float[] BOUNCE_SCALES = new float[] { 1.0f, 1.08f, 1.2f, 1.0f, 0.9f, 1.0f };
  private int mSelectedIndex;
  private OnRateListener mListener;
  private AnimatorSet mAnimatorSet;
  private boolean mRated;

  public AnimateRateBar(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    initStars();
  }

  @Override
  public void onClick(View v) {
    // Cancelling sets the listener's flag, so the end callback only resets the stars and the loop
    // never restarts after the first tap.
    mAnimatorSet.cancel();
    mRated = true;
    mSelectedIndex = (Integer) v.getTag();
    resetStars();
    // Child 1 is the outline star drawn over the filled child 0, so hiding it reveals the fill;
    // tapping the frame tagged 2 fills indices 0, 1 and 2.
    for (int i = 0; i <= mSelectedIndex; i++) {
      ViewGroup viewGroup = (ViewGroup) getChildAt(i);
      viewGroup.getChildAt(1).setAlpha(0.0f);
    }
    if (mListener != null) {
      // Reports 1 to 5, one more than the zero-based tag.
      mListener.onRate(mSelectedIndex + 1);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!mRated && !mAnimatorSet.isStarted()) {
      startLoopAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    mAnimatorSet.cancel();
    super.onDetachedFromWindow();
  }

  public void setRateChangedListener(OnRateListener listener) {
    mListener = listener;
  }

  private void initStars() {
    setOrientation(HORIZONTAL);
    int starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
      getResources().getDisplayMetrics());
    for (int i = 0; i < 5; i++) {
      // Zero width with weight 1 splits the bar's width equally among the five frames.
      LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      lp.weight = 1.0f;
      FrameLayout.LayoutParams childLp = new FrameLayout.LayoutParams(
        starSize, starSize);
      childLp.gravity = Gravity.CENTER;
      FrameLayout frameLayout = new FrameLayout(getContext());
      ImageView selectedStar = new ImageView(getContext());
      ImageView normalStar = new ImageView(getContext());
      selectedStar.setImageResource(R.drawable.ic_star_selected);
      normalStar.setImageResource(R.drawable.ic_star_normal);
      // Add order fixes the indices the rest of the class relies on: 0 is the filled star
      // underneath, 1 the outline on top.
      frameLayout.addView(selectedStar, childLp);
      frameLayout.addView(normalStar, childLp);
      frameLayout.setTag(i);
      addView(frameLayout, lp);
      frameLayout.setOnClickListener(this);
    }
    startLoopAnimation();
  }

  private void startLoopAnimation() {
    List<Animator> items = new ArrayList<>();
    // Each star starts 150 ms after the previous one, so the fifth begins at 600 ms and the set
    // ends at 1000 ms.
    int delayUnit = 150;
    for (int i = 0; i < getChildCount(); i++) {
      ViewGroup viewGroup = (ViewGroup) getChildAt(i);
      View selectedView = viewGroup.getChildAt(0);
      View normalView = viewGroup.getChildAt(1);
      items.add(createAnimator(selectedView, delayUnit * i, View.SCALE_X, BOUNCE_SCALES));
      items.add(createAnimator(selectedView, delayUnit * i, View.SCALE_Y, BOUNCE_SCALES));
      // The filled star fades in while the outline fades out, alongside the bounce.
      items.add(createAnimator(selectedView, delayUnit * i, View.ALPHA, 0.0f, 1.0f));

      items.add(createAnimator(normalView, delayUnit * i, View.SCALE_X, BOUNCE_SCALES));
      items.add(createAnimator(normalView, delayUnit * i, View.SCALE_Y, BOUNCE_SCALES));
      items.add(createAnimator(normalView, delayUnit * i, View.ALPHA, 1.0f, 0.0f));
    }

    mAnimatorSet = new AnimatorSet();
    mAnimatorSet.playTogether(items);
    mAnimatorSet.addListener(new Animator.AnimatorListener() {
      // Every run creates a new listener, so this flag starts false for each set.
      boolean cancelled;

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
          resetStars();
          startLoopAnimation();
        } else {
          resetStars();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    mAnimatorSet.start();
  }

  private void resetStars() {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      ViewGroup viewGroup = (ViewGroup) getChildAt(i);
      resetView(viewGroup.getChildAt(0));
      resetView(viewGroup.getChildAt(1));
    }
  }

  private static Animator createAnimator(Object target, int startDelay, Property property, float ... values) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
    animator.setStartDelay(startDelay);
    animator.setDuration(400);
    return animator;
  }

  private static void resetView(View v) {
    v.setAlpha(1.0f);
    v.setScaleX(1.0f);
    v.setScaleY(1.0f);
  }

  @SuppressWarnings("unused")
  public interface OnRateListener {
    /**
     * 0<= value < 6
     */
    void onRate(int value);
  }
}
