/*
 * Draws a white stroked progress arc that starts at the top and sweeps clockwise by the fraction
 * given to setPercent. onDraw asks for another frame while the fraction is below 1.0, so a new
 * value shows on the next frame without the caller invalidating.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StickerLoadingView extends View {

  private int arcSize = dpToPx(58);
  private int strokeWidth = dpToPx(2);
  private RectF rect;
  private Paint paint;
  private double percent;

  public StickerLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE); //不封闭
    paint.setStrokeWidth(strokeWidth); //设置画笔粗细
    paint.setColor(Color.WHITE);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    rect = new RectF();

    rect.set(strokeWidth * 2, strokeWidth * 2, arcSize, arcSize); //设置矩形

    // With percent 0.25 the sweep is (int)(360 * 0.25) = 90 degrees, from -90 (twelve o'clock) to
    // 0 (three o'clock); the cast drops fractional degrees.
    canvas.drawArc(rect, -90, (int) (360 * percent), false, paint);// 画圆圈

    if (percent < 1.0) {
      invalidate();
    }
  }

  public void setPercent(double percent) {
    this.percent = percent;
  }

  private int dpToPx(float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getResources().getDisplayMetrics());
  }

}
