/*
 * A frame layout that shows a centred "w:h" label built from two integer XML attributes. The
 * label's text is dark when the view is selected and white otherwise. Selection set on this view
 * reaches the label because a ViewGroup passes its selected state down to its children.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.fenverio.lolita.business.R;

public class RatioView extends FrameLayout {
  private int widthRatio, heightRatio;
  private TextView label;

  public RatioView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
    // A missing attribute defaults to 0, so the label would read "0:0".
    widthRatio = typedArray.getInt(R.styleable.RatioView_widthRatio, 0);
    heightRatio = typedArray.getInt(R.styleable.RatioView_heightRatio, 0);
    typedArray.recycle();

    label = new TextView(context);
    // ColorStateList takes the first matching state set, so the empty set must come last to act as
    // the fallback for the unselected case.
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_selected},
        new int[]{}
    };
    int[] colors = new int[]{
        Color.parseColor("#FF121212"),
        Color.parseColor("#ffffff")
    };
    label.setTextColor(new ColorStateList(states, colors));
    label.setGravity(Gravity.CENTER);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    label.setLayoutParams(params);
    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    // The text is built once here from the values read above.
    label.setText(widthRatio + ":" + heightRatio);
    addView(label);
  }

  public int getHeightRatio() {
    return heightRatio;
  }

  public void setHeightRatio(int heightRatio) {
    this.heightRatio = heightRatio;
  }
}
