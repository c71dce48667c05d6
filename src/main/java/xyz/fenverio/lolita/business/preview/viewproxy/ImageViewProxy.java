/*
 * Lets the user drag, pinch-scale and twist the image view by touch, applying the result as the
 * view's translation, scale and rotation. setListener registers this object as the view's touch
 * listener. onTouch then runs a small state machine in mMoveType: a first finger starts a drag, a
 * second finger switches to pinch and rotate, and lifting any finger or a cancel ends the gesture.
 * The fields carry the accumulated transform between events, so each new gesture continues from
 * where the last one left the view.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.view.MotionEvent;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.preview.presenter.ImagePresenter;

public class ImageViewProxy extends ViewProxy<ImagePresenter, KwaiImageView> implements View.OnTouchListener {

    /**
     * Current uniform scale, kept between 0.7 and 2 by onTouch; a pinch multiplies from this
     * value.
     */
    private float mScale = 1.0f;
    private float mTranslationX; // 横向平移的位置
    private float mTranslationY; // 纵向平移的位置
    private float mRotation; // 旋转的角度
    private float mDegree; // 两指按下时的角度
    private float mSpacing; // 触碰间距
    private int mMoveType; // 0:初始状态; 1:拖动状态; 2:捏合旋转状态。
    // 上一次的触摸点
    private float mActionX, mActionY;

    public ImageViewProxy(BaseActivity activity, int containerId) {
        super(activity, containerId);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float scale = 1f;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMoveType = 1;
                // Raw coordinates are screen-based, so moving the view with setTranslation does
                // not shift the point that the next delta is measured from.
                mActionX = event.getRawX();
                mActionY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 两点滑动
                mMoveType = 2;
                // 触摸两点间距
                mSpacing = calculateSpacing(event);
                // Angle at the moment the second finger lands; later moves add their difference
                // from this angle to mRotation.
                mDegree = calculateDegree(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveType == 1) {
                    // 平移
                    mTranslationX = mTranslationX + event.getRawX() - mActionX;
                    mTranslationY = mTranslationY + event.getRawY() - mActionY;
                    mView.setTranslationX(mTranslationX);
                    mView.setTranslationY(mTranslationY);
                    mActionX = event.getRawX();
                    mActionY = event.getRawY();

                } else if (mMoveType == 2) {
                    // 缩放，旋转
                    float _spacing = calculateSpacing(event);
                    // Scales the stored scale by the ratio of the current finger spacing to the
                    // spacing when the second finger went down: mScale 1, mSpacing 200 and a
                    // spacing of 300 give 1.5, which is inside the limits and accepted; a result
                    // outside 0.7 to 2 is dropped and the scale is left unchanged.
                    scale = _spacing * mScale / mSpacing;
                    if (scale >= 0.7f && scale <= 2f) {
                        mScale = scale;
                        mView.setScaleX(mScale);
                        mView.setScaleY(mScale);
                    }

                    float _degree = calculateDegree(event);
                    mRotation = mRotation + _degree - mDegree;
                    // Only a value past a full turn is folded back, e.g. 370 becomes 10 and -365
                    // becomes -5; anything from -360 to 360 is kept as it is.
                    if (mRotation > 360) {
                        mRotation = mRotation - 360;
                    }

                    if (mRotation < -360) {
                        mRotation = mRotation + 360;
                    }
                    mView.setRotation(mRotation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting even one of two fingers ends the gesture, so the remaining finger does
                // not drag until a fresh ACTION_DOWN.
                mMoveType = 0;
                break;
            default:
                break;
        }
        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * 计算两点间距离
     */
    private static float calculateSpacing(MotionEvent event) {
        // Needs at least two pointers, which holds only in the two-finger state; returns the
        // straight-line distance between pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点间角度
     */
    private static float calculateDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the direction of the vector from pointer 1 to pointer 0, which is -180 to
        // 180 degrees after conversion.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}
