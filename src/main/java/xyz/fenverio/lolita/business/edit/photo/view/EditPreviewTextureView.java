/*
 * Preview container that turns touches into a 2D transform of the shown content and reports it
 * through GestureListener. One finger drags the translation; two fingers set scale and rotation
 * relative to their values when the second finger landed. touchMode is 0 when idle, 1 while
 * dragging and 2 while pinching. Translation is kept in pixels, starts at the view's centre and is
 * reported as a percentage of the view's size. Setters and resetTransform let callers restore or
 * clear the transform.
 */
package xyz.fenverio.lolita.business.edit.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EditPreviewTextureView extends com.kwai.android.foundation.crop.PreviewContainer {

  private GestureListener gestureListener;
  /**
   * Pixel offset; 540 on a 1080-pixel-wide view is reported as 50.
   */
  private float translateX;
  private float translateY;
  private float scale = 1.0F;
  private float rotate;
  private int touchMode;
  private int cachedWidth;
  private int cachedHeight;
  private float startScale = 1.0F;
  private float startRotate;
  private float startAngle;
  private float startDistance;
  private float touchX;
  private float touchY;

  public EditPreviewTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Re-centres the translation only when the measured size changes, so ordinary re-measures keep
    // the user's drag; the first non-zero measure always differs from the initial zero cache.
    if (cachedHeight != getMeasuredHeight() || cachedWidth != getMeasuredWidth()) {
      translateX = View.MeasureSpec.getSize(widthMeasureSpec) * 0.5f;
      translateY = View.MeasureSpec.getSize(heightMeasureSpec) * 0.5f;
    }
    cachedWidth = getMeasuredWidth();
    cachedHeight = getMeasuredHeight();
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touchMode = 1;
        // Raw screen coordinates are used, so drag deltas are measured in screen space rather than
        // relative to the view.
        touchX = ev.getRawX();
        touchY = ev.getRawY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        touchMode = 2;
        // Baselines for the pinch; later moves scale and rotate relative to these values.
        startDistance = pointerDistance(ev);
        startScale = scale;
        startRotate = rotate;
        startAngle = pointerAngle(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          // Adds the movement since the previous event, then stores the new position as the next
          // baseline.
          translateX = translateX + ev.getRawX() - touchX;
          translateY = translateY + ev.getRawY() - touchY;
          if (null != gestureListener) {
            gestureListener.onTranslate(translateX / getMeasuredWidth() * 100f,
                translateY / getMeasuredHeight() * 100f);
          }
          touchX = ev.getRawX();
          touchY = ev.getRawY();
        } else if (touchMode == 2) {
          // A pinch that starts 200 px apart at scale 1 and is now 300 px apart gives 1.5; results
          // are clamped to 0.3–2.0 and reported as 30–200.
          scale = startScale * pointerDistance(ev) / startDistance;
          if (scale < 0.3f) {
            scale = 0.3f;
          } else if (scale > 2.0f) {
            scale = 2.0f;
          }
          if (null != gestureListener) {
            gestureListener.onScale(scale * 100f);
          }
          // The angle change since the pinch began is added to the starting rotation; one wrap by
          // 360 keeps the value within -360 to 360, so 370 becomes 10.
          rotate = startRotate + pointerAngle(ev) - startAngle;
          if (rotate > 360f) {
            rotate -= 360;
          }
          if (rotate < -360f) {
            rotate += 360f;
          }
          if (null != gestureListener) {
            gestureListener.onRotate(rotate);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        // Lifting any finger ends the gesture; further moves do nothing until a new ACTION_DOWN.
        touchMode = 0;
        break;
      default:
        break;
    }
    // Consumes every event so this view keeps receiving the rest of the gesture.
    return true;
  }

  /**
   * Needs at least two pointers; it is only reached in touchMode 2, which starts on
   * ACTION_POINTER_DOWN.
   */
  private static float pointerDistance(MotionEvent ev) {
    float x = ev.getX(0) - ev.getX(1);
    float y = ev.getY(0) - ev.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Direction in degrees, from atan2, of the vector from pointer 1 to pointer 0.
   */
  private static float pointerAngle(MotionEvent ev) {
    double x = ev.getX(0) - ev.getX(1);
    double y = ev.getY(0) - ev.getY(1);
    return (float) Math.toDegrees(Math.atan2(y, x));
  }

  public void setOnGestureDetector(GestureListener gesture) {
    gestureListener = gesture;
  }

  public final void resetTransform() {
    touchMode = 0;
    rotate = 0;
    translateX = getMeasuredWidth() * 0.5f;
    translateY = getMeasuredHeight() * 0.5f;
    startScale = 0;
    scale = 1F;
    startRotate = 0;
    startAngle = 0;
    startDistance = 0;
    touchX = 0;
    touchY = 0;
  }

  /**
   * Updates the baseline too, so a pinch in progress continues from this angle.
   */
  public void setRotate(float rotate) {
    this.rotate = rotate;
    startRotate = rotate;
  }

  public float getTranslateX() {
    return translateX;
  }

  public float getTranslateY() {
    return translateY;
  }

  public float getScale() {
    return scale;
  }

  public float getRotate() {
    return rotate;
  }

  public void setTranslateX(float translateX) {
    this.translateX = translateX;
  }

  public void setTranslateY(float translateY) {
    this.translateY = translateY;
  }

  /**
   * Values arrive already converted: translation in percent of width and height, scale in percent,
   * rotation in degrees.
   */
  public interface GestureListener {
    void onRotate(float rotate);

    void onTranslate(float translateX, float translateY);

    void onScale(float scale);
  }
}
