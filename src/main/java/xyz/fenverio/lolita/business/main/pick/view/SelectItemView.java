/*
 * Draws a round selection marker whose look depends on the public state field. UNSELECTED draws a
 * whitish ring with a translucent dark disc inside. SELECTED draws a filled red disc with a white
 * check mark. UNSELECTED_WITH_SHADOW draws the ring and then covers the whole view with a
 * translucent white rectangle. Sizes are fixed in dp and converted with the device's display
 * metrics, so the marker sits in the top-left corner whatever the view's size. Assigning state
 * does not redraw by itself; onDraw reads it on each pass.
 */
package xyz.fenverio.lolita.business.main.pick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 选择项的UI
 */
public class SelectItemView extends View {

  public enum STATE {
    SELECTED, UNSELECTED, UNSELECTED_WITH_SHADOW
  }

  public STATE state = STATE.UNSELECTED;

  /**
   * The circle's oval spans strokeWidth to size, so with defaults it runs from 2 dp to 25 dp, a 23
   * dp diameter.
   */
  private float size = dpToPx(25f);
  private float strokeWidth = dpToPx(2f);

  public SelectItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Used by field initializers, which run after the View constructor, so resources are available
   * by then.
   */
  private float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (STATE.UNSELECTED.equals(state)) {
      drawUnselectedRing(canvas);
    } else if (STATE.SELECTED.equals(state)) {
      //初始化逻辑
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setColor(Color.parseColor("#FF2453"));
      p.setStyle(Paint.Style.FILL);
      RectF oval = new RectF();
      oval.set(strokeWidth, strokeWidth, size, size);
      // A 360-degree sweep from -90 draws a full circle, and the fill style makes it a solid disc.
      canvas.drawArc(oval, -90, 360, false, p);
      p.setStrokeWidth(dpToPx(2f));
      p.setColor(Color.WHITE);

      //绘制选中勾勾
      canvas.drawLine(strokeWidth + dpToPx(5f),
          size / 2,
          strokeWidth + dpToPx(10f),
          size / 2 + dpToPx(6f),
          p);
      // With defaults (stroke 2 dp, size/2 = 12.5 dp), the first stroke runs from (7, 12.5) to
      // (12, 18.5) dp, and this one from (12, 17.5) up to (20, 10.5) dp, forming the check.
      canvas.drawLine(strokeWidth + dpToPx(10f),
          size / 2 + dpToPx(5f),
          strokeWidth + dpToPx(18f),
          size / 2 - dpToPx(2f),
          p);
    } else if (STATE.UNSELECTED_WITH_SHADOW.equals(state)) {
      drawUnselectedRing(canvas);

      //绘制阴影
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setColor(Color.parseColor("#AFFFFFFF"));
      p.setStyle(Paint.Style.FILL);
      // Measured size is used so the shade covers the whole view. It is drawn after the ring so it
      // lies on top.
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      RectF oval = new RectF(0, 0, width, height);
      canvas.drawRect(oval, p);
    }
  }

  private void drawUnselectedRing(Canvas canvas) {
    //初始化逻辑
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(strokeWidth);
    p.setColor(Color.parseColor("#C0FFFFFF"));
    RectF oval = new RectF();
    oval.set(strokeWidth, strokeWidth, size, size);
    canvas.drawArc(oval, -90, 360, false, p);

    //绘制半透明圆形蒙板
    p.setColor(Color.parseColor("#3D000000"));
    p.setStyle(Paint.Style.FILL);
    // The disc is inset one more stroke width than the ring, spanning 4 dp to 23 dp with defaults,
    // so it sits inside the ring.
    oval.set(strokeWidth * 2, strokeWidth * 2, size - strokeWidth, size - strokeWidth);
    canvas.drawArc(oval, -90, 360, false, p);
  }
}
