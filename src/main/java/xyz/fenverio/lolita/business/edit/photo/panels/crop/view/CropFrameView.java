/*
 * Draws a crop rectangle over its content, with a darkened mask outside it, a grid and L-shaped
 * corner marks, and lets the user move or resize the rectangle by touch. A one-finger drag acts on
 * the part of the grid where the finger landed: a corner moves two edges, the middle of a side
 * moves one edge, and the centre moves the whole frame. A two-finger pinch scales the frame about
 * its centre. Each change is reported to the listener as a copy of frameRect. A touch brightens
 * the grid and lightens the mask, and a Handler message posted one second after the finger lifts
 * fades both back. Nothing is drawn until a caller sets the public originFrameRect.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.xuhao.android.lib.utils.L;

/**
 * Frame coordinates are in this view's pixel space, and all clamping reads the measured size and
 * padding, so touch edits depend on the view having been laid out.
 */
public class CropFrameView extends View {
    /**
     * Snapshot of frameRect taken at ACTION_DOWN and ACTION_POINTER_DOWN. Drag zones are
     * hit-tested against it, and the locked-ratio and pinch math scale from it, so these stay
     * fixed while frameRect changes during the gesture.
     */
    private RectF touchStartFrame = new RectF();
    /**
     * Reused for two roles in onDraw: black at maskAlpha for the dim layer, then opaque white
     * under DST_OUT to cut the window. Its colour and alpha are therefore reset at the start of
     * every draw.
     */
    private Paint maskPaint = new Paint();
    /**
     * Starts fully transparent, so grid lines show only while a touch has faded them in.
     */
    private Paint gridPaint = new Paint();
    /**
     * Opaque white paint for the eight rectangles that make up the four corner marks.
     */
    private Paint cornerPaint = new Paint();

    /*---Layout--*/
    public RectF frameRect = new RectF();//裁剪框
    private int rowCount = 2;//框层数
    /**
     * Same role for vertical lines and the left, middle and right touch zones.
     */
    private int columnCount = 2;//框列数

    /*----Mask---*/
    private float maskAlpha = 0.9f;//遮罩透明度

    /*---Ratio settings---*/
    private boolean lockRatio = false;
    /**
     * While this is null, onDraw draws nothing. Inside this class its value is only null-checked
     * and returned by the getter.
     */
    public RectF originFrameRect = null;

    /*--Touch Area---*/
    private RectF touchAreaRect = new RectF();

    /**
     * Minimum crop size in raw pixels, not dp: 200 by 200. Only width() and height() are read.
     */
    private RectF minFrameSize = new RectF(0, 0, 200, 200);

    /**
     * Receives message 1, which ACTION_UP and ACTION_CANCEL post with a one-second delay. It fades
     * the grid out and the mask back to its resting strength.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (gridAlphaAnimator != null) {
                gridAlphaAnimator.cancel();
            }
            // Clears any other queued fade messages, such as those from repeated UP and CANCEL
            // events, so the fade starts once.
            removeMessages(1);
            gridAlphaAnimator = new ValueAnimator();
            gridAlphaAnimator.setDuration(200);
            // Starts from the grid's current alpha, so a fade that cuts into an unfinished fade-in
            // carries on from where it is, without a jump.
            gridAlphaAnimator.setIntValues(gridPaint.getAlpha(), 0);
            gridAlphaAnimator.addUpdateListener(animation -> {
                onGridFadeAnimate(animation);
            });
            gridAlphaAnimator.start();

            if (maskAlphaAnimator != null) {
                maskAlphaAnimator.cancel();
            }
            maskAlphaAnimator = new ValueAnimator();
            maskAlphaAnimator.setDuration(200);
            // Returns the mask from whatever it currently is (0.6 after a touch) to 0.9, the same
            // value the field starts with.
            maskAlphaAnimator.setFloatValues(maskAlpha, .9f);
            maskAlphaAnimator.addUpdateListener(animation -> {
                onMaskAlphaAnimate(animation);
            });
            maskAlphaAnimator.start();

        }
    };

    /**
     * Corner arm geometry: width() is the arm length (15dp) and height() is its thickness (3dp).
     */
    private RectF cornerSize = new RectF();
    /**
     * 0 means idle, 1 means one-finger drag, 2 means two-finger pinch.
     */
    private int touchMode;
    /**
     * Distance between pointers 0 and 1 when the second finger went down. The pinch scale is the
     * current distance divided by this.
     */
    private float initialSpacing;
    /**
     * Screen position of the previous drag event. Each drag MOVE resets it, so drag deltas are
     * step-by-step rather than measured from the down point.
     */
    private float downRawX;
    private float downRawY;
    /**
     * View-local down point, fixed for the whole gesture. It decides which zone of touchStartFrame
     * was grabbed.
     */
    private float downX;
    private float downY;
    /**
     * Whether the down point fell inside touchAreaRect. Drags that begin outside leave the frame
     * unchanged.
     */
    private boolean touchInside = false;
    private ValueAnimator gridAlphaAnimator;
    private ValueAnimator maskAlphaAnimator;
    /**
     * Public, so it can be assigned directly as well as through the setter. Every call site checks
     * it for null.
     */
    public OnFrameChangeListener frameChangeListener;

    /**
     * Configures the four paints and the corner size. It runs after super, so getContext() is
     * available to dipToPx.
     */
    private CropFrameView(Context context, AttributeSet attrs, byte style) {
        super(context, attrs, 0);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(dipToPx(1));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(0);

        cornerPaint.setAntiAlias(true);
        cornerPaint.setStrokeWidth(dipToPx(1));
        cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cornerPaint.setColor(Color.WHITE);

        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(dipToPx(1));
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setColor(Color.BLACK);
        // Initial mask opacity: 0.9 × 255 gives 229.
        maskPaint.setAlpha((int) (255 * maskAlpha));

        // Arms 15dp long and 3dp thick; at density 2 that is 30 by 6 pixels.
        cornerSize.set(0, 0, dipToPx(15), dipToPx(3));
    }

    /**
     * Constructor used for XML inflation. It delegates to the private constructor with no default
     * style.
     */
    public CropFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }


    /**
     * Update callback for the 100 ms fade-in started on ACTION_DOWN. The animated value is an
     * Integer because the animator was built with setIntValues.
     */
    private void onGridAlphaAnimate(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        gridPaint.setAlpha(value);
        invalidate();
    }

    /**
     * Update callback for the 200 ms grid fade-out started by the handler message.
     */
    private void onGridFadeAnimate(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        gridPaint.setAlpha(value);
        invalidate();
    }

    /**
     * Used by the handler's animation back to 0.9. The new maskAlpha takes effect on the next
     * onDraw, which converts it to 0–255.
     */
    private void onMaskAlphaAnimate(ValueAnimator animator) {
        maskAlpha = (float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Used by the ACTION_DOWN animation toward 0.6, which lightens the area outside the frame
     * while editing.
     */
    private void onMaskFadeAnimate(ValueAnimator animator) {
        maskAlpha = (float) animator.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until originFrameRect is set, neither the mask, the grid nor the corners are drawn.
        if (originFrameRect != null) {
            //draw mask;
            if (canvas.getWidth() > 0 && canvas.getHeight() > 0) {
                maskPaint.setColor(Color.BLACK);
                maskPaint.setAlpha((int) (255 * maskAlpha));

                // Odd sizes are rounded up to even, for example 1081 becomes 1082, so the bitmaps
                // are never smaller than the canvas.
                int width = canvas.getWidth() % 2 == 0 ? canvas.getWidth() : canvas.getWidth() + 1;
                int height = canvas.getHeight() % 2 == 0 ? canvas.getHeight() : canvas.getHeight() + 1;
                // Three full-size ARGB bitmaps are allocated on every draw and recycled at its
                // end.
                Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(bg);
                // Dim layer: black at maskAlpha over the measured area. At maskAlpha 0.6 the alpha
                // is 153.
                maskCanvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), maskPaint);


                maskPaint.setColor(Color.WHITE);
                maskPaint.setAlpha(255);
                Bitmap rect = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas frameCanvas = new Canvas(rect);
                // Opaque white shape exactly covering frameRect, used as the cut-out.
                frameCanvas.drawRect(frameRect, maskPaint);


                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas resultCanvas = new Canvas(result);
                resultCanvas.drawBitmap(bg, 0, 0, maskPaint);
                // DST_OUT keeps the destination only where the source is transparent, so drawing
                // the white frame bitmap erases the dim layer inside frameRect and leaves a clear
                // window.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                resultCanvas.drawBitmap(rect, 0, 0, maskPaint);
                // The xfermode is cleared so it does not stay set on maskPaint after the draw.
                maskPaint.setXfermode(null);
                canvas.drawBitmap(result, 0, 0, null);

                // All three bitmaps are released here; the next frame allocates new ones.
                rect.recycle();
                bg.recycle();
                result.recycle();
            }

            //draw frame borders
            //横向网格
            drawGridRows(canvas);
            //纵向网格
            drawGridColumns(canvas);
            //绘制四角
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerSize.width(), frameRect.top + cornerSize.height(), cornerPaint);
            // Together with the previous rectangle, this forms the top-left L: a horizontal arm
            // 15dp by 3dp and a vertical arm 3dp by 15dp. The next three pairs repeat this at the
            // top-right, bottom-right and bottom-left, always inside frameRect.
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerSize.height(), frameRect.top + cornerSize.width(), cornerPaint);
            canvas.drawRect(frameRect.right - cornerSize.width(), frameRect.top, frameRect.right, frameRect.top + cornerSize.height(), cornerPaint);
            canvas.drawRect(frameRect.right - cornerSize.height(), frameRect.top, frameRect.right, frameRect.top + cornerSize.width(), cornerPaint);
            canvas.drawRect(frameRect.right - cornerSize.width(), frameRect.bottom - cornerSize.height(), frameRect.right, frameRect.bottom, cornerPaint);
            canvas.drawRect(frameRect.right - cornerSize.height(), frameRect.bottom - cornerSize.width(), frameRect.right, frameRect.bottom, cornerPaint);
            canvas.drawRect(frameRect.left, frameRect.bottom - cornerSize.height(), frameRect.left + cornerSize.width(), frameRect.bottom, cornerPaint);
            canvas.drawRect(frameRect.left, frameRect.bottom - cornerSize.width(), frameRect.left + cornerSize.height(), frameRect.bottom, cornerPaint);
        }
    }

    /**
     * Horizontal line i is at top + height × (i + 1) / (rowCount + 1), truncated to int. For
     * example, with top 100, height 300 and rowCount 2, lines fall at y 200 and 300.
     */
    private void drawGridRows(Canvas canvas) {
        for (int i = 0; i < rowCount; i++) {
            canvas.drawLine((int) frameRect.left, (int) (frameRect.top + frameRect.height() * (1.0f * (i + 1) / (rowCount + 1))),
                    (int) frameRect.right, (int) (frameRect.top + frameRect.height() * (1.0f * (i + 1) / (rowCount + 1))), gridPaint);
        }
    }

    /**
     * Vertical line i is at left + width × (i + 1) / (columnCount + 1). For example, with left 50,
     * width 600 and columnCount 2, lines fall at x 250 and 450.
     */
    private void drawGridColumns(Canvas canvas) {
        for (int i = 0; i < columnCount; i++) {
            canvas.drawLine((int) (frameRect.left + frameRect.width() * (1.0f * (i + 1) / (columnCount + 1))), (int) (frameRect.top),
                    (int) (frameRect.left + frameRect.width() * (1.0f * (i + 1) / (columnCount + 1))), (int) frameRect.bottom, gridPaint);
        }
    }

    /**
     * Converts dp to pixels using the display density. At density 3, 50dp becomes 150px.
     */
    private float dipToPx(int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Unrounded x of vertical grid line index inside rect, using the same formula as
     * drawGridColumns. Touch handling passes touchStartFrame to classify the down point.
     */
    private float getColumnX(int index, RectF rect) {
        return rect.left + rect.width() * (1.0f * (index + 1) / (columnCount + 1));
    }

    /**
     * Unrounded y of horizontal grid line index inside rect. It is paired with getColumnX to split
     * the start frame into a 3×3 set of zones.
     */
    private float getRowY(int index, RectF rect) {
        return rect.top + rect.height() * (1.0f * (index + 1) / (rowCount + 1));
    }

    /**
     * Returns true for every event, so the view keeps receiving the whole gesture, including MOVE
     * and UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (gridAlphaAnimator != null) {
                    gridAlphaAnimator.cancel();
                }
                // Cancels a pending fade-out, so a new touch within the one-second delay keeps the
                // grid visible.
                handler.removeMessages(1);
                gridAlphaAnimator = new ValueAnimator();
                gridAlphaAnimator.setDuration(100);
                // Grid fades in from its current alpha to fully opaque in 100 ms; the mask eases
                // toward 0.6 in 300 ms.
                gridAlphaAnimator.setIntValues(gridPaint.getAlpha(), 255);
                gridAlphaAnimator.addUpdateListener(animation -> {
                    onGridAlphaAnimate(animation);
                });
                gridAlphaAnimator.start();

                if (maskAlphaAnimator != null) {
                    maskAlphaAnimator.cancel();
                }
                maskAlphaAnimator = new ValueAnimator();
                maskAlphaAnimator.setDuration(300);
                maskAlphaAnimator.setFloatValues(maskAlpha, .6f);
                maskAlphaAnimator.addUpdateListener(animation -> {
                    onMaskFadeAnimate(animation);
                });
                maskAlphaAnimator.start();

                touchMode = 1;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                touchStartFrame.set(frameRect);
                // Refreshed before the hit test, so touchInside reflects the current frame.
                updateTouchAreaRect();
                // The touch area is the frame grown by 50dp on each side. With a frame from x 100
                // to 500 at density 2, x 0 to 600 still counts as inside.
                touchInside = touchAreaRect.contains(event.getX(), event.getY());
                L.i("onTouchEvent", "isTouchContains:" + touchInside + " x:" + event.getX() + " y:" + event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No break: UP and CANCEL fall through to reset touchMode as well. The fade runs
                // after 1000 ms unless the next ACTION_DOWN removes it.
                handler.sendEmptyMessageDelayed(1, 1000);
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger of a pinch ends the gesture. Moves by the remaining
                // finger are ignored until the next ACTION_DOWN.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Reads pointers 0 and 1, whichever finger just landed.
                initialSpacing = getFingerSpacing(event);
                // The pinch scales from the frame as it was when the second finger landed.
                touchStartFrame.set(frameRect);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {// 拖动模式
                    // Deltas are in screen coordinates and measured from the previous move. Each
                    // edge therefore moves by this step from the current frameRect.
                    float dXRaw = event.getRawX() - downRawX;
                    float dYRaw = event.getRawY() - downRawY;
                    // The zone comes from the down point inside touchStartFrame's grid: corners
                    // resize two edges, side middles resize one edge, and the centre moves the
                    // frame.
                    if (touchInside) {
                        // Left column: the left edge follows the finger.
                        if (downX <= getColumnX(0, touchStartFrame)) {// left column
                            float newLeft = dXRaw + frameRect.left;
                            // Candidate new left edge, kept within the horizontal padding.
                            float x = clampX(newLeft);
                            float y;
                            if (downY <= getRowY(0, touchStartFrame)) {
                                float newTop = dYRaw + frameRect.top;
                                // With the ratio locked, only horizontal motion drives the resize.
                                // dYRaw is ignored and the top edge is derived so the start aspect
                                // ratio is kept.
                                if (lockRatio) {
                                    // The right edge stays at touchStartFrame.right here, so left
                                    // works out to frameRect.left + dXRaw. Example: start
                                    // (100,100,500,400) with dXRaw 40 gives scale 0.9, left 140
                                    // and top 130, a 360×270 frame that is still 4:3.
                                    float scale = (frameRect.width() - dXRaw) / touchStartFrame.width();
                                    float left = touchStartFrame.right - touchStartFrame.width() * scale;
                                    float top = touchStartFrame.bottom - touchStartFrame.height() * scale;
                                    float ratio = touchStartFrame.width() / touchStartFrame.height();
                                    // If the new left leaves 0..measured width, it is pinned and
                                    // top is rederived from the ratio. Otherwise, if top leaves
                                    // the vertical range, top is pinned and left is rederived.
                                    if (left < 0 || left > getMeasuredWidth()) {
                                        left = clampX(left);
                                        top = frameRect.bottom - (frameRect.right - left) / ratio;
                                    } else if (top < 0 || top > getMeasuredHeight()) {
                                        top = clampY(top);
                                        left = frameRect.right - (frameRect.bottom - top) * ratio;
                                    }
                                    RectF temp = new RectF(left, top, frameRect.right, frameRect.bottom);
                                    // Below minimum, the narrower side is set to 200 and the other
                                    // follows the ratio. Example: at 4:3, a 250×187.5 result keeps
                                    // height 200 and width 266.7.
                                    if (temp.width() < minFrameSize.width() || temp.height() < minFrameSize.height()) {
                                        if (temp.width() <= temp.height()) {
                                            left = frameRect.right - minFrameSize.width();
                                            top = frameRect.bottom - (frameRect.right - left) / ratio;
                                        } else {
                                            top = frameRect.bottom - minFrameSize.height();
                                            left = frameRect.right - (frameRect.bottom - top) * ratio;
                                        }
                                    }
                                    frameRect.set(left, top, frameRect.right, frameRect.bottom);
                                } else {
                                    y = clampY(newTop);
                                    RectF temp = new RectF(x, y, frameRect.right, frameRect.bottom);
                                    // Free resize: each edge is clamped separately, then pushed
                                    // back so width and height stay at least 200px from the fixed
                                    // right and bottom edges.
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.right - minFrameSize.width();
                                    }
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.bottom - minFrameSize.height();
                                    }
                                    frameRect.set(x, y, frameRect.right, frameRect.bottom);
                                }
                            } else if (downY > getRowY(0, touchStartFrame) && downY < getRowY(1, touchStartFrame)) {
                                if (!lockRatio) {//left direction
                                    RectF temp = new RectF(x, frameRect.top, frameRect.right, frameRect.bottom);
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.right - minFrameSize.width();
                                    }
                                    frameRect.set(x, frameRect.top, frameRect.right, frameRect.bottom);
                                }
                            } else if (downY > getRowY(1, touchStartFrame)) {
                                // Bottom-left corner: the mirror of the top-left case, with bottom
                                // moving down as left moves out.
                                float newBottom = dYRaw + frameRect.bottom;
                                if (lockRatio) {
                                    float scale = (frameRect.width() - dXRaw) / touchStartFrame.width();
                                    float left = touchStartFrame.right - touchStartFrame.width() * scale;
                                    float bottom = touchStartFrame.top + touchStartFrame.height() * scale;
                                    float ratio = touchStartFrame.width() / touchStartFrame.height();
                                    if (left < 0 || left > getMeasuredWidth()) {
                                        left = clampX(left);
                                        bottom = (frameRect.right - left) / ratio + frameRect.top;
                                    } else if (bottom < 0 || bottom > getMeasuredHeight()) {
                                        bottom = clampY(bottom);
                                        left = frameRect.right - (bottom - frameRect.top) * ratio;
                                    }
                                    RectF temp = new RectF(left, frameRect.top, frameRect.right, bottom);
                                    if (temp.width() < minFrameSize.width() || temp.height() < minFrameSize.height()) {
                                        if (temp.width() <= temp.height()) {
                                            left = frameRect.right - minFrameSize.width();
                                            bottom = frameRect.top + (frameRect.right - left) / ratio;
                                        } else {
                                            bottom = frameRect.top + minFrameSize.height();
                                            left = frameRect.right - (bottom - frameRect.top) * ratio;
                                        }
                                    }
                                    frameRect.set(left, frameRect.top, frameRect.right, bottom);
                                } else {
                                    y = clampY(newBottom);
                                    RectF temp = new RectF(x, frameRect.top, frameRect.right, y);
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.right - minFrameSize.width();
                                    }
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.top + minFrameSize.height();
                                    }
                                    frameRect.set(x, frameRect.top, frameRect.right, y);
                                }
                            }
                        } else if (downX > getColumnX(0, touchStartFrame) && downX < getColumnX(1, touchStartFrame)) {// middle column
                            // Middle column: the top edge, the bottom edge, or the whole frame
                            // moves, depending on the row.
                            float newLeft = dXRaw + frameRect.left;
                            float newRight = dXRaw + frameRect.right;
                            // Top band: only the top edge moves, unlocked only, keeping at least
                            // 200px above the bottom.
                            if (downY <= getRowY(0, touchStartFrame)) {
                                if (!lockRatio) {
                                    float newTop = dYRaw + frameRect.top;
                                    float y = clampY(newTop);
                                    RectF temp = new RectF(frameRect.left, y, frameRect.right, frameRect.bottom);
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.bottom - minFrameSize.height();
                                    }
                                    frameRect.set(frameRect.left, y, frameRect.right, frameRect.bottom);
                                }
                            } else if (downY > getRowY(0, touchStartFrame) && downY < getRowY(1, touchStartFrame)) {
                                // Centre: the step is shortened so the frame stops at 0 and the
                                // measured size; padding is not applied here. Example: with left
                                // 10 and dXRaw −30, dXRaw becomes −10 and left lands on 0.
                                if (newLeft < 0) {
                                    dXRaw = -frameRect.left;
                                } else if (newRight > getMeasuredWidth()) {
                                    dXRaw = getMeasuredWidth() - frameRect.right;
                                }
                                float newTop = dYRaw + frameRect.top;
                                float newBottom = dYRaw + frameRect.bottom;
                                if (newTop < 0) {
                                    dYRaw = -frameRect.top;
                                } else if (newBottom > getMeasuredHeight()) {
                                    dYRaw = getMeasuredHeight() - frameRect.bottom;
                                }
                                frameRect.offset(dXRaw, dYRaw);
                            } else if (downY > getRowY(1, touchStartFrame)) {
                                // Bottom band: only the bottom edge moves, unlocked only, keeping
                                // at least 200px below the top.
                                if (!lockRatio) {
                                    float newBottom = dYRaw + frameRect.bottom;
                                    float y = clampY(newBottom);
                                    RectF temp = new RectF(frameRect.left, frameRect.top, frameRect.right, y);
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.top + minFrameSize.height();
                                    }
                                    frameRect.set(frameRect.left, frameRect.top, frameRect.right, y);
                                }
                            }
                        } else {// right column
                            // Right column, which includes a down point exactly on the second
                            // vertical line: the right edge follows the finger.
                            float newRight = dXRaw + frameRect.right;
                            float x = clampX(newRight);
                            float y = 0;
                            if (downY <= getRowY(0, touchStartFrame)) {
                                float newTop = dYRaw + frameRect.top;
                                if (lockRatio) {
                                    // Dragging right enlarges the frame, so dXRaw is added. Right
                                    // works out to frameRect.right + dXRaw, and top is derived
                                    // from the start aspect ratio.
                                    float scale = (frameRect.width() + dXRaw) / touchStartFrame.width();
                                    float right = touchStartFrame.left + touchStartFrame.width() * scale;
                                    float top = touchStartFrame.bottom - touchStartFrame.height() * scale;
                                    float ratio = touchStartFrame.width() / touchStartFrame.height();
                                    if (right < 0 || right > getMeasuredWidth()) {
                                        right = clampX(right);
                                        top = frameRect.bottom - (right - frameRect.left) / ratio;
                                    } else if (top < 0 || top > getMeasuredHeight()) {
                                        top = clampY(top);
                                        right = frameRect.left + (frameRect.bottom - top) * ratio;
                                    }
                                    RectF temp = new RectF(frameRect.left, top, right, frameRect.bottom);
                                    if (temp.width() < minFrameSize.width() || temp.height() < minFrameSize.height()) {
                                        if (temp.width() <= temp.height()) {
                                            right = frameRect.left + minFrameSize.width();
                                            top = frameRect.bottom - (right - frameRect.left) / ratio;
                                        } else {
                                            top = frameRect.bottom - minFrameSize.height();
                                            right = frameRect.left + (frameRect.bottom - top) * ratio;
                                        }
                                    }
                                    frameRect.set(frameRect.left, top, right, frameRect.bottom);
                                } else {
                                    y = clampY(newTop);
                                    RectF temp = new RectF(frameRect.left, y, x, frameRect.bottom);
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.left + minFrameSize.width();
                                    }
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.bottom - minFrameSize.height();
                                    }
                                    frameRect.set(frameRect.left, y, x, frameRect.bottom);
                                }
                            } else if (downY > getRowY(0, touchStartFrame) && downY < getRowY(1, touchStartFrame)) {
                                // Middle of the right side: only the right edge moves, and only
                                // while unlocked.
                                if (!lockRatio) {//right direction
                                    RectF temp = new RectF(frameRect.left, frameRect.top, x, frameRect.bottom);
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.left + minFrameSize.width();
                                    }
                                    frameRect.set(frameRect.left, frameRect.top, x, frameRect.bottom);
                                }
                            } else if (downY > getRowY(1, touchStartFrame)) {
                                float newBottom = dYRaw + frameRect.bottom;
                                if (lockRatio) {
                                    // Bottom-right corner: right and bottom grow together from the
                                    // fixed top-left, with the same pinning and minimum rules as
                                    // the other corners.
                                    float scale = (frameRect.width() + dXRaw) / touchStartFrame.width();
                                    float right = touchStartFrame.left + touchStartFrame.width() * scale;
                                    float bottom = touchStartFrame.top + touchStartFrame.height() * scale;
                                    float ratio = touchStartFrame.width() / touchStartFrame.height();
                                    if (right < 0 || right > getMeasuredWidth()) {
                                        right = clampX(right);
                                        bottom = frameRect.top + (right - frameRect.left) / ratio;
                                    } else if (bottom < 0 || bottom > getMeasuredHeight()) {
                                        bottom = clampY(bottom);
                                        right = frameRect.left + (bottom - frameRect.top) * ratio;
                                    }
                                    RectF temp = new RectF(frameRect.left, frameRect.top, right, bottom);
                                    if (temp.width() < minFrameSize.width() || temp.height() < minFrameSize.height()) {
                                        if (temp.width() <= temp.height()) {
                                            right = frameRect.left + minFrameSize.width();
                                            bottom = frameRect.top + (right - frameRect.left) / ratio;
                                        } else {
                                            bottom = frameRect.top + minFrameSize.height();
                                            right = frameRect.left + (bottom - frameRect.top) * ratio;
                                        }
                                    }
                                    frameRect.set(frameRect.left, frameRect.top, right, bottom);
                                } else {
                                    y = clampY(newBottom);
                                    RectF temp = new RectF(frameRect.left, frameRect.top, x, y);
                                    if (temp.width() < minFrameSize.width()) {
                                        x = frameRect.left + minFrameSize.width();
                                    }
                                    if (temp.height() < minFrameSize.height()) {
                                        y = frameRect.top + minFrameSize.height();
                                    }
                                    frameRect.set(frameRect.left, frameRect.top, x, y);
                                }
                            }
                        }
                    }
                    // Called with a copy on every drag move, including drags that began outside
                    // the touch area and changed nothing.
                    if (frameChangeListener != null) {
                        frameChangeListener.onFrameChanged(new RectF(frameRect));
                    }
                    updateTouchAreaRect();
                    // Resets the reference point so the next move's delta is incremental.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                } else if (touchMode == 2) {// pinch to zoom模式

                    //计算缩放系数
                    float scale = getFingerSpacing(event) / initialSpacing;
                    // The start frame is scaled about its centre. Example: a 400×300 frame centred
                    // at (300,250) with spacing going from 100 to 120 gives scale 1.2 and
                    // (60,70,540,430).
                    float l = touchStartFrame.centerX() - touchStartFrame.width() * scale / 2;
                    float t = touchStartFrame.centerY() - touchStartFrame.height() * scale / 2;
                    float r = touchStartFrame.centerX() + touchStartFrame.width() * scale / 2;
                    float b = touchStartFrame.centerY() + touchStartFrame.height() * scale / 2;

                    L.i("CropOnTouchEvent", " scale:" + scale + " x0:" + l + " y0:" + t + " x1:" + r + " y1:" + b);
                    // Each edge is clamped on its own, so at a view edge that side stops growing
                    // and the start aspect ratio can change.
                    l = clampX(l);
                    t = clampY(t);
                    r = clampX(r);
                    b = clampY(b);
                    // The pinch does nothing while the ratio is locked. The result is applied only
                    // if it is strictly larger than the minimum in both directions; otherwise the
                    // frame keeps its last size.
                    if (!lockRatio) {
                        RectF rectF = new RectF(l, t, r, b);
                        if (rectF.width() > minFrameSize.width() && rectF.height() > minFrameSize.height()) {
                            frameRect.set(l, t, r, b);
                            if (frameChangeListener != null) {
                                frameChangeListener.onFrameChanged(new RectF(frameRect));
                            }
                        }
                    }
                }

                // Runs for every MOVE in either mode, so the touch area follows the frame and the
                // view redraws.
                updateTouchAreaRect();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Pins y into the range from paddingTop to measuredHeight − paddingBottom. For example, with
     * height 1000 and padding 20, y 1200 becomes 980.
     */
    private float clampY(float y) {
        if (y < getPaddingTop()) {
            y = getPaddingTop();
        } else if (y > getMeasuredHeight() - getPaddingBottom()) {
            y = getMeasuredHeight() - getPaddingBottom();
        }
        return y;
    }

    /**
     * Pins x into the range from paddingStart to measuredWidth − paddingEnd.
     */
    private float clampX(float x) {
        if (x < getPaddingStart()) {
            x = getPaddingStart();
        } else if (x > getMeasuredWidth() - getPaddingEnd()) {
            x = getMeasuredWidth() - getPaddingEnd();
        }
        return x;
    }

    /**
     * Euclidean distance between pointers 0 and 1. For example, (0,0) and (60,80) give 100. The
     * event must carry at least two pointers.
     */
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Height of the content area inside the top and bottom padding.
     */
    public int getMeasureHeightExceptPadding() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Width of the content area inside the start and end padding.
     */
    public int getMeasuredWidthExceptPadding() {
        return getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
    }

    /**
     * Also called on every ACTION_DOWN and drag MOVE. It rebuilds the hit area from the current
     * frameRect, grown by 50dp on every side.
     */
    public final void updateTouchAreaRect() {
        touchAreaRect.set(frameRect);
        touchAreaRect.inset(-dipToPx(50), -dipToPx(50));
    }

    /**
     * Takes effect on the next move. While locked, side-middle drags and pinches do nothing, and
     * corner drags keep the start-of-gesture aspect ratio.
     */
    public void setLockRatio(boolean lockRatio) {
        this.lockRatio = lockRatio;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it show up in the next draw.
     */
    public RectF getOriginFrameRectF() {
        return originFrameRect;
    }

    public OnFrameChangeListener getFrameChangeListener() {
        return frameChangeListener;
    }

    /**
     * Null is allowed, because every call site checks before notifying.
     */
    public void setFrameChangeListener(OnFrameChangeListener frameChangeListener) {
        this.frameChangeListener = frameChangeListener;
    }

    /**
     * Each call receives a new RectF, so holding or changing it does not affect the view's own
     * frame.
     */
    public interface OnFrameChangeListener {
        void onFrameChanged(RectF rectF);
    }
}
