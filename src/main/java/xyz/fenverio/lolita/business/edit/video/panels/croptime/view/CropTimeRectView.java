/*
 * Draws and drives a horizontal time-range selector: a frame with a grabbable handle on each side,
 * a dimmed mask outside the frame, and a thin seek bar inside it. onLayout places the frame and
 * bar once, and again after bounds or padding change. onTouchEvent then either moves one frame
 * edge or slides the bar, and reports progress through the two listener interfaces. onDraw paints
 * from the shared frameRect and dragBarRect, but only after setAllowToDraw(true). RTL layout
 * direction only changes which frame edge the bar starts from.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.xuhao.android.lib.utils.L;

import xyz.fenverio.lolita.business.R;

/**
 * Crop time range selector
 */
public class CropTimeRectView extends View {

    /**
     * Holds LAYOUT_DIRECTION_RTL or LAYOUT_DIRECTION_LTR; the initial 0 equals
     * LAYOUT_DIRECTION_LTR.
     */
    private int rtlFlag = 0;//是否是 Rtl 模式

    private float shadowAlpha = 0.6f;
    private Paint shadowPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint handlePaint = new Paint();
    /**
     * Pointer position at ACTION_DOWN; ACTION_MOVE measures its handle displacement from this
     * point.
     */
    private PointF touchDownPoint = new PointF();
    private RectF frameRect = new RectF(); //边框
    private RectF dragBarRect = new RectF();
    /**
     * Pixel sizes filled in by the constructor from fixed dp values, so they follow screen
     * density.
     */
    private float handleWidth = 0f;
    private float barWidth = 0f;
    private float cornerRadius = 0f;
    private float strokeWidth = 0f;
    private boolean laidOut = false;
    private boolean leftHandleActive = false; //左边手柄是否为开状态
    private boolean dragBarPressed = false; //框框是否被按压
    /**
     * While false (a handle is being dragged) onDraw skips the seek bar; ACTION_UP and
     * ACTION_CANCEL set it back to true.
     */
    private boolean frameIdle = true; //框框是否闲置中
    private boolean allowToDraw; //是否允许绘制
    /**
     * Edge position (frameRect.left or right) captured at ACTION_DOWN; a move puts the edge at
     * this plus the finger's x delta.
     */
    private float touchStartX = 0;
    private int framePaddingTop = 0;
    private int framePaddingBottom = 0;
    /**
     * Widens the seek bar's hit area by this much on each side, since the bar itself is only 3 dp
     * wide.
     */
    private float touchSlop = 0f;
    /**
     * Extends each handle's hit zone by this much on both sides of the handle.
     */
    private float touchTolerance = 0f;
    private float minDistance = 0f; //拖动最小距离
    /**
     * This field holds the CropSelectorListener, which receives seek bar press, move and release
     * events.
     */
    private CropSelectorListener cropTimeSeekListener;
    /**
     * This field holds the CropTimeSeekListener, which receives handle touch, drag and release
     * events.
     */
    private CropTimeSeekListener cropSelectorListener;
    private boolean paddingChanged;

    public CropTimeRectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null != attrs) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CropTimeRectView);
            framePaddingTop = a.getDimensionPixelOffset(R.styleable.CropTimeRectView_framePaddingTop, 0);
            framePaddingBottom = a.getDimensionPixelOffset(R.styleable.CropTimeRectView_framePaddingBottom, 0);
            a.recycle();
        }

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.BLACK);
        // 0.6 * 255 = 153.0, so the shadow alpha is 153.
        shadowPaint.setAlpha((int) (shadowAlpha * 255.0f));
        shadowPaint.setStyle(Paint.Style.FILL);

        handlePaint.setAntiAlias(true);
        handlePaint.setColor(0xCC9E9E9E);
        handlePaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);

        handleWidth = dpToPx(14f);
        barWidth = dpToPx(3f);
        cornerRadius = dpToPx(3f);
        strokeWidth = dpToPx(3f);

        touchSlop = dpToPx(10f);
        touchTolerance = dpToPx(5f);
    }

    /**
     * 修改rtl模式
     *
     * @param layoutDirection rtl模式
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        final int direction = (layoutDirection == LAYOUT_DIRECTION_RTL) ? (LAYOUT_DIRECTION_RTL) : (LAYOUT_DIRECTION_LTR);
        if (direction != rtlFlag) {
            rtlFlag = direction;
        }
    }

    /**
     * 是否是 Rtl 模式
     *
     * @return Rtl 模式标记
     */
    public final boolean isRtl() {
        return rtlFlag == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if ((!laidOut) || changed || paddingChanged) {
            L.i("padding", "onLayout left:" + left);
            // Insets the frame by padding, handle width and stroke width on each side, so the
            // handles fit outside it. Vertically it is inset by framePadding plus half the stroke,
            // because a stroke is centred on the edge. Example: handleWidth 42, strokeWidth 9 and
            // no padding give a left edge of 51.
            frameRect.set(handleWidth + strokeWidth + getPaddingLeft(), framePaddingTop + strokeWidth / 2 + getPaddingTop(), (right - left) - handleWidth - strokeWidth - getPaddingRight(), (bottom - top) - framePaddingBottom - strokeWidth / 2 - getPaddingBottom());

            if (isRtl()) {
                // The bar sits just inside the frame's right edge, and reaches framePaddingTop
                // above and below the frame.
                dragBarRect.set(frameRect.right - barWidth - strokeWidth, frameRect.top - framePaddingTop, frameRect.right - strokeWidth, frameRect.bottom + framePaddingTop);
            } else {
                dragBarRect.set(frameRect.left + strokeWidth / 2, frameRect.top - framePaddingTop, frameRect.left + barWidth + strokeWidth / 2, frameRect.bottom + framePaddingTop);
            }

            // Together with the flags checked above, this stops later layout passes from resetting
            // an edge the user has already dragged.
            laidOut = true;
            paddingChanged = false;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setAllowToDraw(true).
        if (!allowToDraw) {
            return;
        }
        shadowPaint.setColor(Color.parseColor("#FF1A1A1A"));
        shadowPaint.setAlpha((int) (shadowAlpha * 255.0f));


        // Odd canvas sizes are rounded up to even, e.g. 721 becomes 722; all three bitmaps below
        // share this size.
        int width = canvas.getWidth() % 2 == 0 ? canvas.getWidth() : canvas.getWidth() + 1;
        int height = canvas.getHeight() % 2 == 0 ? canvas.getHeight() : canvas.getHeight() + 1;

        Bitmap backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Fills the whole view with the dim colour; the frame area is cut out of it below.
        backgroundCanvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), shadowPaint);

        // 绘制选框区域
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAlpha(255);

        Bitmap selectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas selectionCanvas = new Canvas(selectionBitmap);
        // Opaque mask covering exactly the frame; its pixels decide what DST_OUT removes.
        selectionCanvas.drawRect(frameRect, shadowPaint);

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);

        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, shadowPaint);

        // 绘制选框区域  PorterDuff.Mode.DST_OUT 挖空 目标图像中将会抠掉源图像有内容的部分
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        resultCanvas.drawBitmap(selectionBitmap, 0, 0, shadowPaint);
        // Clears the transfer mode, because shadowPaint is reused to fill the background on the
        // next draw.
        shadowPaint.setXfermode(null);
        canvas.drawBitmap(resultBitmap, 0, 0, null);

        selectionBitmap.recycle();
        backgroundBitmap.recycle();
        resultBitmap.recycle();

        //绘制边框
        strokePaint.setStrokeWidth(strokeWidth);
        // Draws the border centred on the frame edges, which is why layout left half a stroke of
        // room above and below.
        canvas.drawRect(frameRect, strokePaint);

        Paint.Style strokeStyle = strokePaint.getStyle();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Each handle is a filled rounded rect handleWidth wide, lying just outside its frame
        // edge.
        float left = frameRect.left - handleWidth;
        float right = frameRect.right + handleWidth;
        float space = dpToPx(1f);
        float w = dpToPx(2f);
        float h = dpToPx(5f);

        canvas.drawRoundRect(left, frameRect.top, frameRect.left, frameRect.bottom,
                cornerRadius, cornerRadius, strokePaint);

        canvas.drawRoundRect(frameRect.right, frameRect.top,
                right, frameRect.bottom, cornerRadius, cornerRadius, strokePaint);

        // Each handle gets two grip marks, w wide and 2h tall, centred vertically and split by
        // 2*space around the handle centre. Example at density 1 with a 14 px handle: the grips
        // span centre-3..centre-1 and centre+1..centre+3.
        canvas.drawRoundRect(left + handleWidth / 2 - w - space, frameRect.top + frameRect.height() / 2 - h,
                left + handleWidth / 2 - space, frameRect.top + frameRect.height() / 2 + h, cornerRadius, cornerRadius, handlePaint);

        canvas.drawRoundRect(left + handleWidth / 2 + space, frameRect.top + frameRect.height() / 2 - h,
                left + handleWidth / 2 + w + space, frameRect.top + frameRect.height() / 2 + h, cornerRadius, cornerRadius, handlePaint);

        canvas.drawRoundRect(right - handleWidth / 2 - w - space, frameRect.top + frameRect.height() / 2 - h,
                right - handleWidth / 2 - space, frameRect.top + frameRect.height() / 2 + h, cornerRadius, cornerRadius, handlePaint);

        canvas.drawRoundRect(right - handleWidth / 2 + space, frameRect.top + frameRect.height() / 2 - h,
                right - handleWidth / 2 + w + space, frameRect.top + frameRect.height() / 2 + h, cornerRadius, cornerRadius, handlePaint);
        // Restores the stroke style so the next draw's border is outlined again.
        strokePaint.setStyle(strokeStyle);

        // The seek bar is painted in a fixed colour, and only while no handle drag is in progress.
        if (frameIdle) {
            int color = strokePaint.getColor();
            Paint.Style stroke = strokePaint.getStyle();
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(0xffffd300);
            canvas.drawRoundRect(dragBarRect, cornerRadius, cornerRadius, strokePaint);
            strokePaint.setColor(color);
            strokePaint.setStyle(stroke);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Whatever ACTION_DOWN returns decides whether this view receives the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按住左边或者右边手柄
                touchDownPoint.set(event.getX(), event.getY());
                // A hit on a handle is any x from the handle's outer edge to the frame edge,
                // widened by touchTolerance on both sides. Example: frameRect.left 100,
                // handleWidth 42, tolerance 15 gives 43..115 for the left handle.
                if ((event.getX() <= frameRect.left + touchTolerance && event.getX() >= frameRect.left - handleWidth - touchTolerance)
                        || (event.getX() >= frameRect.right - touchTolerance && event.getX() <= frameRect.right + handleWidth + touchTolerance)) {
                    if (event.getX() < frameRect.left + touchTolerance) {
                        leftHandleActive = true;
                        touchStartX = frameRect.left;
                    } else {
                        leftHandleActive = false;
                        touchStartX = frameRect.right;
                    }
                    frameIdle = false;
                    dragBarPressed = false;

                    if (null != cropSelectorListener) {
                        cropSelectorListener.onDragStart();
                    }
                    // A handle hit returns true, so the MOVE and UP events that follow go to the
                    // handle branch.
                    break;
                } else if (event.getX() < frameRect.left - handleWidth || event.getX() > frameRect.right + handleWidth) {
                    // Touches beyond both handles return false, so the gesture is not consumed
                    // here.
                    ret = false;
                    break;
                }
                //按住中间部分
                frameIdle = true;

                //设置拖动框响应宽度
                RectF pressedRect = new RectF(dragBarRect);
                pressedRect.inset(-touchSlop, 0);
                // Only a hit on the widened bar keeps the gesture; any other touch inside the
                // frame returns false.
                if (pressedRect.contains(event.getX(), event.getY())) {
                    //拖动lineHandle
                    dragBarPressed = true;
                } else {
                    dragBarPressed = false;
                }

                if (dragBarPressed && null != cropTimeSeekListener) {
                    cropTimeSeekListener.onSeekStart();
                }
                ret = dragBarPressed;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragBarPressed) {
                    // The new edge position is the starting edge plus finger travel, clamped so
                    // the handle and stroke stay inside the padding.
                    float x = event.getX() - touchDownPoint.x;
                    x += touchStartX;
                    if (x - handleWidth - strokeWidth - getPaddingLeft() < 0) {
                        x = handleWidth + getPaddingLeft() + strokeWidth;
                    } else if (x + handleWidth + strokeWidth + getPaddingRight() > getMeasuredWidth()) {
                        x = getMeasuredWidth() - handleWidth - getPaddingRight() - strokeWidth;
                    }
                    if (leftHandleActive) {
                        // The left edge is never closer than minDistance to the right edge.
                        // Example: right 500, minDistance 100 and x 450 give left = 400.
                        if (frameRect.right - x <= minDistance) {
                            frameRect.left = frameRect.right - minDistance;
                        } else if (x > frameRect.right) {
                            frameRect.left = frameRect.right;
                        } else {
                            frameRect.left = x;
                        }
                    } else {
                        if (x - frameRect.left <= minDistance) {
                            frameRect.right = frameRect.left + minDistance;
                        } else if (x < frameRect.left) {
                            frameRect.right = frameRect.left;
                        } else {
                            frameRect.right = x;
                        }
                    }

                    // A second clamp keeps the edges inside the padded area after the minDistance
                    // adjustment.
                    if (frameRect.right > getMeasuredWidth() - getPaddingRight() - handleWidth) {
                        frameRect.right = getMeasuredWidth() - getPaddingRight() - handleWidth - strokeWidth;
                    }
                    if (frameRect.left < getPaddingLeft() + handleWidth) {
                        frameRect.left = getPaddingLeft() + handleWidth + strokeWidth;
                    }

                    if (null != cropSelectorListener) {
                        // Listeners receive a copy of the frame, so changing it does not move the
                        // selector.
                        cropSelectorListener.onCropDragging(leftHandleActive, CropTimeRectView.this, getMeasuredWidth(), new RectF(frameRect));
                    }
                } else {
                    float x = event.getX();
                    // The bar's left edge is limited so the whole bar stays within the frame,
                    // offset by half a stroke.
                    if (x < frameRect.left + strokeWidth / 2) {
                        x = frameRect.left + strokeWidth / 2;
                    } else if (x > frameRect.right - strokeWidth / 2 - barWidth) {
                        x = frameRect.right - strokeWidth / 2 - barWidth;
                    }
                    dragBarRect.offsetTo(x, dragBarRect.top);

                    if (null != cropTimeSeekListener) {
                        cropTimeSeekListener.onSeeking(dragBarRect);
                    }
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                frameIdle = true;
                if (!dragBarPressed) {
                    // After a handle drag the bar returns to the frame's starting edge; this runs
                    // before dragBarPressed is cleared, whose early return is not hit on this
                    // path.
                    setSeekBarPercent(0f);
                    if (null != cropSelectorListener) {
                        cropSelectorListener.onCropDragEnd(leftHandleActive, CropTimeRectView.this, getMeasuredWidth(), new RectF(frameRect));
                    }
                } else {
                    if (null != cropTimeSeekListener) {
                        cropTimeSeekListener.onSeekEnd();
                    }
                }
                dragBarPressed = false;

                invalidate();
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * 设置拖动 bar 进度
     *
     * @param percent 进度
     */
    public void setSeekBarPercent(float percent) {
        //正在拖拽中不刷新进度
        if (dragBarPressed) {
            return;
        }

        // After clamping, percent is multiplied by the frame width minus one stroke, and the
        // result is the bar's offset from the starting edge. Example: percent 0 in LTR puts the
        // bar at frameRect.left + strokeWidth / 2.
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }

        float distance = frameRect.width() - strokeWidth;

        // In RTL the offset is measured leftward from the frame's right edge.
        if (isRtl()) {
            dragBarRect.left = frameRect.right - distance * percent - barWidth - strokeWidth / 2;
            dragBarRect.right = dragBarRect.left + barWidth;
        } else {
            dragBarRect.left = frameRect.left + distance * percent + strokeWidth / 2;
            dragBarRect.right = dragBarRect.left + barWidth;
        }

        invalidate();
    }

    /**
     * 获取拖拽 bar 宽度
     *
     * @return 宽度
     */
    public float getDragBarWidth() {
        // Returns the sum of handle width and stroke width, the inset that onLayout leaves between
        // each padded side and the frame.
        return handleWidth + strokeWidth;
    }

    /**
     * 获取选择区域
     *
     * @return 选择区域
     */
    public RectF getSelectedFrameRectF() {
        // Returns a copy, so callers cannot change the internal frame.
        return new RectF(frameRect);
    }

    /**
     * Stores the handle listener (CropTimeSeekListener) in the field cropSelectorListener.
     */
    public void setCropSelectorListener(CropTimeSeekListener cropSelectorListener) {
        this.cropSelectorListener = cropSelectorListener;
    }

    /**
     * Stores the seek bar listener (CropSelectorListener) in the field cropTimeSeekListener.
     */
    public void setOnCropTimeSeekListener(CropSelectorListener cropSelectorListener) {
        this.cropTimeSeekListener = cropSelectorListener;
    }

    /**
     * 设置最小距离
     *
     * @param min 最小距离
     */
    public void setMinDistance(float min) {
        // Read during handle drags to keep the frame at least this wide; it starts at 0.
        minDistance = min;
        invalidate();
    }

    /**
     * 设置拖动过程中的监听
     */
    public interface CropSelectorListener {
        /**
         * 选中拖动手柄
         */
        void onSeekStart();

        /**
         * 拖动拖拽框中
         *
         * @param dragBarRectF 拖拽框对应 rect
         */
        void onSeeking(RectF dragBarRectF);

        /**
         * 松手
         */
        void onSeekEnd();
    }

    /**
     * 在padding发生改变后，需要重新onLayout计算选框，否则onLayout不会重新计算，不刷新
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // onLayout clears this flag once it has rebuilt the frame and bar.
        paddingChanged = true;
        super.setPadding(left, top, right, bottom);
    }

    public void setAllowToDraw(boolean allow) {
        allowToDraw = allow;
        invalidate();
    }

    /**
     * 选择框两侧手柄拖动的监听
     */
    public interface CropTimeSeekListener {
        /**
         * 选择框拖动结束
         */
        void onCropDragEnd(boolean leftMoved, CropTimeRectView cropTimeRecordView, int width, RectF dragBarRect);

        /**
         * 选择框拖动中
         */
        void onCropDragging(boolean leftMoved, CropTimeRectView cropTimeRecordView, int width, RectF dragBarRect);

        /**
         * 按住左边或者右边手柄
         */
        void onDragStart();
    }
}
