/*
 * A fixed 45dp square child, centered in a frame that may stretch to fill its slot, acts as the
 * visible and clickable item, so backgrounds and click listeners set on the frame are forwarded to
 * that child. Selection set on the frame reaches the child because a ViewGroup passes its selected
 * state down to its children.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public final class ArrangeItemView extends FrameLayout {
    private View contentView = new View(getContext());

    public ArrangeItemView(Context context) {
        this(context, null);
    }

    private ArrangeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ArrangeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 我才是真正的按钮
        LayoutParams layoutParams = new LayoutParams((int) getItemSizePx(), (int) getItemSizePx());
        layoutParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(layoutParams);
        addView(contentView);
    }

    /**
     * Converts 45 dp to pixels with the display density; at density 2.0 this gives 90.0, which the
     * constructor truncates to an int for both width and height.
     */
    private float getItemSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                getContext().getResources().getDisplayMetrics());
    }

    // 间接背景
    @Override
    public final void setBackground(Drawable background) {
        contentView.setBackground(background);
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        contentView.setOnClickListener(l);
    }
}
