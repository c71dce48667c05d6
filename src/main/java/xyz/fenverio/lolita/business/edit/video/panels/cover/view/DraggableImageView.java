/*
 * A thumbnail-sized image that the user drags horizontally along its parent, drawn with a white
 * border. Touch events or direct moveTo calls set translationX. moveTo clamps it to the parent's
 * width minus this view's width minus moveXPadding on each side, and every move reports a 0..1
 * position percent and the unclamped target to the registered DragPercentListener. In RTL layouts
 * the range is mirrored to non-positive translations, so the direction tracked from
 * onRtlPropertiesChanged must be current before moving.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.image.KwaiImageView;

/**
 * 可以拖动的图片view
 */
public class DraggableImageView extends KwaiImageView {


    public interface DragPercentListener {
        /**
         * percent runs 0..1 along the allowed range, while offset is the requested translation
         * before clamping and can lie outside that range.
         */
        void onDragPercentChanged(double percent, float offset);
    }

    /**
     * Only ever LTR or RTL; any other direction reported by the framework is normalized to LTR.
     */
    private int layoutDirection    = View.LAYOUT_DIRECTION_LTR;

    /**
     * 可移动范围扩大
     */
    private float         moveXPadding             = 0;

    /**
     * 第一次点击的x位置
     */
    private PointF lastTouchPoint                  = new PointF();

    /**
     * 持续移动，view本身的translationX 变化。
     */
    private float          dragStartTranslationX    = 0;

    public DragPercentListener dragPercentCallback;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);

        int newLayoutDirection =
                layoutDirection == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL
                        : View.LAYOUT_DIRECTION_LTR;

        if (newLayoutDirection != this.layoutDirection) {
            this.layoutDirection = newLayoutDirection;
        }
    }

    public final boolean isRtl() {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 允许向左向右移动的距离
     */
    public void setMoveXPadding(float moveXPadding) {
        this.moveXPadding = moveXPadding;
    }

    public void setOnDragPercentChangedCallback(DragPercentListener callback) {
        this.dragPercentCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录用户点下位置。
                lastTouchPoint.set(event.getRawX(), 0);
                dragStartTranslationX = getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because translating the view shifts its own
                // local coordinates during the drag.
                float deltaX = event.getRawX() - lastTouchPoint.x;
                moveTo(dragStartTranslationX + deltaX);
                invalidate();
                break;
        }
        // Returning true for every action keeps this view receiving the whole gesture after
        // ACTION_DOWN.
        return true;
    }

    private void notifyDragPercentChanged(double percent, float offset) {
        if (dragPercentCallback != null) {
            dragPercentCallback.onDragPercentChanged(percent, offset);
        }
    }

    public final void moveTo(float targetTranslationX) {
        // Requires a ViewGroup parent and both views already measured, since the bounds come from
        // measured widths.
        ViewGroup parent = (ViewGroup) getParent();
        final int containerWidth = parent.getMeasuredWidth();
        final int dragableViewWidth = getMeasuredWidth();

        if (isRtl()) {
            // 从右到左。setTranslationX参数是负数，永远 <= 0

            // 是否在范围内
            if (targetTranslationX <= 0 && targetTranslationX >= -(containerWidth - dragableViewWidth - moveXPadding*2)) {
                // 结论1：完全在范围内
                // 进行translate
                setTranslationX(targetTranslationX);
                notifyDragPercentChanged(
                        Math.abs(targetTranslationX) / (containerWidth - dragableViewWidth -
                                moveXPadding * 2), targetTranslationX);
            } else if (targetTranslationX > 0) {
                // 设置TranslationX = 0 超出最左边范围
                setTranslationX(0);
                // When clamped, percent is pinned to 0 or 1 while the raw target is still passed
                // as offset.
                notifyDragPercentChanged(0, targetTranslationX);
            } else {
                // 超出最右边范围
                setTranslationX(-(containerWidth - moveXPadding*2 - dragableViewWidth));
                notifyDragPercentChanged(1, targetTranslationX);
            }
        } else {
            // 从左到右。
            // 结论1：完全在范围内
            if (targetTranslationX >= 0
                    && targetTranslationX <= containerWidth - moveXPadding*2 - dragableViewWidth ) {
                // 进行translate
                setTranslationX(targetTranslationX);
                notifyDragPercentChanged(
                        targetTranslationX / (containerWidth - dragableViewWidth - moveXPadding*2),
                        targetTranslationX);
            } else if (targetTranslationX < 0) {
                // 设置TranslationX = 0 超出最左边范围
                setTranslationX(0);
                notifyDragPercentChanged(0, targetTranslationX);
            } else {
                // 超出最右边范围
                setTranslationX(containerWidth - moveXPadding*2 - dragableViewWidth);
                notifyDragPercentChanged(1, targetTranslationX);
            }
        }
    }

    private Paint borderPaint;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw border
        canvas.drawRect(canvas.getClipBounds(), borderPaint);
    }

}
