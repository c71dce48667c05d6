/*
 * Shows one bitmap or image inside a framed FrameLayout that the user can drag, pinch-scale and
 * rotate, with a delete button at the top-start corner and a scale/rotate handle at the bottom-end
 * corner. Touches on the body go through onTouchEvent, and drags on the handle go through
 * onScaleTouch. Both gestures write the resulting scale, rotation and offset into the attached
 * ViewTransform, so setModel must be called before any gesture. Focus toggles the frame, the tint
 * and the buttons, and the listeners let the owner raise, delete or edit the view.
 */
package xyz.fenverio.lolita.business.edit.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.xuhao.android.lib.utils.L;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.transform.ViewTransform;

/**
 * ScalableView，可旋转缩放平移
 * 原理：使用ImageView包装Bitmap的方式，将Bitmap作为ImageView的Drawable来显示
 */
public final class ScalableView extends FrameLayout {
    /***
     * 使用者需实现该接口将该ScalableView提到最前
     */
    public interface OnFocusedListener {
        /*** 将view提到最前 */
        void bringViewToFront(ScalableView view);
    }
    /*** 双击事件 */
    public interface OnDoubleClickListener {
        void onDoubleClick(ScalableView view);
    }
    /*** 删除事件 */
    public interface OnDeleteListener {
        void onDelete(ScalableView view);
    }
    /**
     * Current scale factor, clamped to 0.65..2 after each move; it also drives updatePadding.
     */
    public float scale = 1f;
    /**
     * Scale captured when a gesture starts, so the live scale is baseScale times the ratio of
     * current to starting distance.
     */
    public float baseScale = 1f;
    public float rotation;
    /**
     * Rotation captured on the handle's ACTION_DOWN; handle moves add the angle change to it.
     */
    public float baseRotation = 0F;
    public ImageView scaleButton;
    public ImageView deleteButton;
    public ImageView contentImage;
    public FrameLayout outerLayout;
    public int paddingX;
    public int paddingY;
    /**
     * On-screen pixel centre of this view, set on the handle's ACTION_DOWN and used by the
     * single-pointer getDistance and getAngle.
     */
    private int[] center = new int[2];
    private float translationX;
    private float translationY;
    private float lastRawX;
    private float lastRawY;
    private float startDistance;
    private float startAngle;
    /**
     * Measured width and height at gesture start; new layout sizes are these times the distance
     * ratio.
     */
    private int[] initialSize = new int[2];
    private OnFocusedListener focusListener;
    private OnDeleteListener deleteListener;
    /**
     * 0 is idle, 1 is a one-finger drag and 2 is a two-finger pinch/rotate.
     */
    private int touchMode;
    /**
     * Package-private so the anonymous outerLayout can read it in onDraw.
     */
    boolean focused = false;
    /*** 可编辑的ViewModel */
    public ViewTransform model;
    private Bitmap currentBitmap;
    /**
     * Time of the previous ACTION_DOWN, compared against the next one to detect a double tap.
     */
    private long lastClickTime;
    private OnDoubleClickListener doubleClickListener;
    public ScalableView(Context context) {
        super(context, null, 0);
        setClipChildren(false);
        // Inner frame that holds the content; when focused it draws a 1dp white border inset by
        // the stroke width so the line is not clipped at the edges.
        outerLayout = new FrameLayout(getContext()) {
            private Paint paint = new Paint();
            private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (focused) {
                    paint.setAntiAlias(false);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(strokeWidth);
                    canvas.drawRect(
                            new Rect(
                                    (int) strokeWidth,
                                    (int) strokeWidth,
                                    (int) (outerLayout.getMeasuredWidth() - strokeWidth),
                                    (int) (outerLayout.getMeasuredHeight() - strokeWidth)
                            ),
                            paint
                    );
                }
            }
        };
        // Half of the 29dp button size on every side, so the corner buttons added below sit
        // centred on the frame's corners.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(
                (int) (dpToPx(29) / 2F),
                (int) (dpToPx(29) / 2F),
                (int) (dpToPx(29) / 2F),
                (int) (dpToPx(29) / 2F)
        );
        updatePadding();
        outerLayout.setLayoutParams(params);
        outerLayout.setClipChildren(false);
        addView(outerLayout);
        deleteButton = new ImageView(getContext());
        LayoutParams deleteParams = new LayoutParams(dpToPx(29), dpToPx(29));
        deleteParams.gravity = Gravity.TOP | Gravity.START;
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setImageResource(R.drawable.ic_edit_text_scalable_view_close);
        deleteButton.setOnClickListener(this::onCloseClick);
        addView(deleteButton);
        scaleButton = new ImageView(getContext());
        LayoutParams scaleParams = new LayoutParams(dpToPx(29), dpToPx(29));
        scaleParams.gravity = Gravity.BOTTOM | Gravity.END;
        scaleButton.setLayoutParams(scaleParams);
        // The handle icon is chosen by locale direction because the END gravity puts it at the
        // opposite corner in RTL.
        if (RtlUtil.isRtlByLocale()) {
            scaleButton.setImageResource(R.drawable.ic_edit_text_scalable_view_scale_rtl);
        } else {
            scaleButton.setImageResource(R.drawable.ic_edit_text_scalable_view_scale_ltr);
        }
        scaleButton.setOnTouchListener(this::onScaleTouch);
        addView(scaleButton);
        // Views start unfocused, with the buttons invisible but still taking layout space.
        setFocus(false);
    }
    /**
     * Below scale 1 the padding shrinks with scale, and vertical padding is half of horizontal;
     * e.g. dpToPx(15)=30 and scale 0.8 give paddingX 24 and paddingY 12. At scale 1 or more both
     * are the full 15dp.
     */
    private void updatePadding() {
        if (scale < 1F) {
            paddingY = (int) ((float) dpToPx(15) * scale) / 2;
            paddingX = (int) ((float) dpToPx(15) * scale);
            outerLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
        } else {
            paddingY = dpToPx(15);
            paddingX = dpToPx(15);
            outerLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        }
    }
    private void onCloseClick(View view) {
        if (deleteListener != null) {
            deleteListener.onDelete(this);
        }
    }
    /**
     * Handle gesture: the finger's distance and angle from the view's on-screen centre give scale
     * and rotation. The parent is asked not to intercept until up or cancel, so it cannot take
     * over the drag mid-way.
     */
    private boolean onScaleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // Example: baseScale 1, startDistance 100 and current distance 150 give scale
                    // 1.5.
                    scale = baseScale * getDistance(event) / startDistance;
                    // Outside the range the view is not resized and the model is not updated, but
                    // scale is still clamped below.
                    if (scale <= 2 && scale >= 0.65f) {
                        float sx = getDistance(event) / startDistance;
                        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                        // Size is derived from the raw distance ratio against initialSize, not
                        // from scale; e.g. a 200px width at ratio 1.5 becomes 300px.
                        layoutParams.width = (int) (initialSize[0] * sx);
                        layoutParams.height = (int) (initialSize[1] * sx);
                        setLayoutParams(layoutParams);
                        model.setScale(scale);
                        updatePadding();
                    }
                    // Clamping keeps the next gesture's baseScale within 0.65..2.
                    if (scale > 2) {
                        scale = 2;
                    } else if (scale < 0.65f) {
                        scale = 0.65f;
                    }
                    // Example: baseRotation 350 plus a 30 degree finger sweep gives 380, which
                    // wraps to 20. A single wrap is applied in each direction.
                    rotation = baseRotation + getAngle(event) - startAngle;
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < 0) {
                        rotation += 360;
                    }
                    setRotation(rotation);
                    model.setRotation(rotation);
                    // The buttons are counter-rotated so their icons stay upright while the view
                    // turns.
                    scaleButton.setRotation(-rotation);
                    deleteButton.setRotation(-rotation);
                    break;
                }
                // Snapshot for the move steps that follow: size, centre, starting distance and
                // angle, and base scale and rotation.
                case MotionEvent.ACTION_DOWN: {
                    initialSize[0] = getMeasuredWidth();
                    initialSize[1] = getMeasuredHeight();
                    int[] parentLocation = new int[2];
                    ((View) getParent()).getLocationOnScreen(parentLocation);
                    // getX/getY include translation, so the centre follows earlier drags; rotation
                    // about the centre leaves it in place.
                    center[0] = (int) (parentLocation[0] + (int) getX() + initialSize[0] / 2F);
                    center[1] = (int) (parentLocation[1] + (int) getY() + initialSize[1] / 2F);
                    startDistance = getDistance(event);
                    startAngle = getAngle(event);
                    baseScale = scale;
                    baseRotation = rotation;
                    break;
                }
            }
        }
        return true;
    }
    /**
     * Focus shows the buttons and gives the frame a tinted background; invalidate redraws the
     * border drawn in onDraw.
     */
    public void setFocus(boolean focus) {
        this.focused = focus;
        if (focus) {
            outerLayout.setBackgroundColor(Color.parseColor("#1A000000"));
            deleteButton.setVisibility(VISIBLE);
            scaleButton.setVisibility(VISIBLE);
        } else {
            outerLayout.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setVisibility(INVISIBLE);
            scaleButton.setVisibility(INVISIBLE);
        }
        outerLayout.invalidate();
    }
    @Override public boolean isFocused() {
        return focused;
    }
    /**
     * Creates a plain ImageView on the first call and reuses it later. A KwaiImageView content, as
     * set for stickers, throws, so a view stays one kind of content.
     */
    public void setContentImage(Bitmap bitmap) {
        if (contentImage == null) {
            contentImage = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            contentImage.setLayoutParams(params);
            outerLayout.addView(contentImage);
        } else if (contentImage instanceof KwaiImageView) {
            throw new IllegalStateException("请重新创建一个ScalableView");
        }
        currentBitmap = bitmap;
        contentImage.setImageBitmap(bitmap);
        contentImage.requestLayout();
    }
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }
    public void setModel(ViewTransform model) {
        this.model = model;
    }
    public ViewTransform getModel() {
        return model;
    }
    /**
     * Body gestures: one finger drags, a second finger starts pinch-scale and rotate. Always
     * returns true so this view receives the whole event stream.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setFocus(true);
                if (focusListener != null) {
                    focusListener.bringViewToFront(this);
                }
                // A down within 300 ms of the previous down fires the double-click listener; focus
                // and bring-to-front have already run.
                if (SystemClock.elapsedRealtime() - lastClickTime <= 300) {
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick(this);
                    }
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Drag mode. Raw screen coordinates are used because local coordinates shift as
                // the view itself moves.
                touchMode = 1;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends the gesture, so the remaining finger does nothing until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Translation accumulates the raw deltas; the model gets the offset truncated
                    // to whole pixels.
                    translationX = translationX + event.getRawX() - lastRawX;
                    translationY = translationY + event.getRawY() - lastRawY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    model.setOffset(new int[]{(int) translationX, (int) translationY});
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (touchMode == 2) {
                    // Same scale rule as the handle, but the distance is between the two fingers
                    // and initialSize comes from ACTION_POINTER_DOWN.
                    scale = baseScale * getDistance(event) / startDistance;
                    if (scale <= 2 && scale >= 0.65f) {
                        float sx = getDistance(event) / startDistance;
                        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                        layoutParams.width = (int) (initialSize[0] * sx);
                        layoutParams.height = (int) (initialSize[1] * sx);
                        setLayoutParams(layoutParams);
                        updatePadding();
                        model.setScale(scale);
                    }
                    if (scale > 2) {
                        scale = 2;
                    } else if (scale < 0.65f) {
                        scale = 0.65f;
                    }
                    // The two-pointer angle delta since the last move is added to the rotation.
                    rotation = rotation + getAngle(event) - startAngle;
                    startAngle = getAngle(event);
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < 0) {
                        rotation += 360;
                    }
                    L.i("ScalableView", "rotation:" + rotation);
                    setRotation(rotation);
                    model.setRotation(rotation);
                    scaleButton.setRotation(-rotation);
                    deleteButton.setRotation(-rotation);
                }
                break;
            // Pinch mode snapshot; baseRotation is not needed because pinch rotation is applied
            // step by step.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                initialSize[0] = getMeasuredWidth();
                initialSize[1] = getMeasuredHeight();
                startDistance = getDistance(event);
                startAngle = getAngle(event);
                baseScale = scale;
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * With one pointer this is the distance from the finger to the stored centre in screen
     * coordinates. With two it is the distance between the first two pointers in local
     * coordinates.
     */
    private float getDistance(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            float x = event.getRawX() - center[0];
            float y = event.getRawY() - center[1];
            return (float) Math.sqrt(x * x + y * y);
        } else {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
    }
    /**
     * Returns degrees from atan2, in -180..180 before the rotation is added, for the same two
     * cases as getDistance.
     */
    private float getAngle(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            double deltaX = (event.getRawX() - center[0]);
            double deltaY = (event.getRawY() - center[1]);
            double radians = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radians);
        } else {
            double deltaX = (event.getX(0) - event.getX(1));
            double deltaY = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(deltaY, deltaX);
            // Local coordinates are rotated with the view, so the view's rotation is added back.
            return (float) Math.toDegrees(radians) + getRotation();
        }
    }
    /**
     * Truncates toward zero, e.g. 29dp at density 2.75 gives 79px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
    public void setOnFocusedListener(OnFocusedListener listener) {
        this.focusListener = listener;
    }
    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }
    public ImageView getContentIm() {
        return contentImage;
    }
    /**
     * Left edge of the content area in the parent's coordinates, from the unrotated position plus
     * the frame's start margin and padding.
     */
    public float getContentViewX() {
        return getX() + ((LayoutParams) outerLayout.getLayoutParams()).getMarginStart() + outerLayout.getPaddingStart();
    }
    public float getContentViewY() {
        return getY() + ((LayoutParams) outerLayout.getLayoutParams()).topMargin + outerLayout.getPaddingTop();
    }
    public FrameLayout getOuterLayout() {
        return outerLayout;
    }
    public ViewTransform getScalableModelInterface() {
        return model;
    }
}
