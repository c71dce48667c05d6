/*
 * Image view that clips its drawing to a rectangle with four separately sized rounded corners,
 * using the size captured at layout time. The setters only store radii, and onDraw turns them into
 * a clip path before the image is drawn.
 */
package xyz.fenverio.lolita.framework.widge.roundim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundAngleImageView extends AppCompatImageView {

  private int mCornerMode = 0;
  private int mRadius;
  private int mLeftTopRadius;
  private int mRightTopRadius;
  private int mRightBottomRadius;
  private int mLeftBottomRadius;
  private float mViewWidth;
  private float mViewHeight;

  public RoundAngleImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    updateLayerType();
  }

  private void updateLayerType() {
    // Canvas.clipPath is not supported with hardware acceleration before API 18, so older devices
    // draw this view in software.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    mViewWidth = getWidth();
    mViewHeight = getHeight();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    //通过Path进行剪切画布
    int width = Math.max(mLeftTopRadius, mLeftBottomRadius) + Math.max(mRightTopRadius,
      mRightBottomRadius);
    int height = Math.max(mLeftTopRadius, mRightTopRadius) + Math.max(mLeftBottomRadius,
      mRightBottomRadius);
    // Clipping happens only when both sides fit their corners: with every radius 10 the width must
    // be at least 20 and the height over 20, otherwise the image is drawn unclipped.
    if (mViewWidth >= width && mViewHeight > height) {
      Path path = new Path();
      // The path runs clockwise, and each corner is a quadratic curve whose control point is the
      // view's actual corner.
      path.moveTo(mLeftTopRadius, 0);
      path.lineTo(mViewWidth - mRightTopRadius, 0);
      path.quadTo(mViewWidth, 0, mViewWidth, mRightTopRadius);

      path.lineTo(mViewWidth, mViewHeight - mRightBottomRadius);
      path.quadTo(mViewWidth, mViewHeight, mViewWidth - mRightBottomRadius, mViewHeight);

      path.lineTo(mLeftBottomRadius, mViewHeight);
      path.quadTo(0, mViewHeight, 0, mViewHeight - mLeftBottomRadius);
      path.lineTo(0, mLeftTopRadius);
      path.quadTo(0, 0, mLeftTopRadius, 0);
      canvas.clipPath(path);
    }
    super.onDraw(canvas);
  }

  /**
   * None of the setters redraw, so a new radius shows on the next draw.
   */
  public void setRadius(int radius) {
    mRadius = radius;
    setLeftTopRadius(mRadius);
    setRightTopRadius(mRadius);
    setRightBottomRadius(mRadius);
    setLeftBottomRadius(mRadius);
  }

  public void setLeftTopRadius(int leftTopRadius) {
    mLeftTopRadius = leftTopRadius;
  }

  public void setRightTopRadius(int rightTopRadius) {
    mRightTopRadius = rightTopRadius;
  }

  public void setRightBottomRadius(int rightBottomRadius) {
    mRightBottomRadius = rightBottomRadius;
  }

  public void setLeftBottomRadius(int leftBottomRadius) {
    mLeftBottomRadius = leftBottomRadius;
  }
}
