/*
 * Drives the photo-edit preview: gesture callbacks from EditPreviewTextureView update the preview
 * controller's text and scale editors and resync the project. It also places text and sticker
 * overlays as ScalableView children of that texture view. The proxy acts as each overlay's focus
 * and delete listener, so touching one overlay unfocuses the others and raises it to the top. A
 * touch that reaches the preview itself clears focus from every overlay. Double-tapping a text
 * overlay hides it and hands its TextModel to the text tool through EventPublish.
 */
package xyz.fenverio.lolita.business.edit.photo.viewproxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomToolArgs;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditPreviewPresenter;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.util.view.ViewSnapshots;

/**
 * 预览画面
 */
public class EditPreviewViewProxy extends ViewProxy<EditPreviewPresenter, EditPreviewTextureView> implements View.OnTouchListener, EditPreviewTextureView.GestureListener, ScalableView.OnDeleteListener, ScalableView.OnFocusedListener {

    /**
     * Parent of the preview view; moved and offset as one canvas.
     */
    private FrameLayout mCanvasRoot;

    public EditPreviewViewProxy(BaseActivity activity, int rootId) {
        super(activity, rootId);
    }

    @Override
    public void findViews() {
        // initData reads this field, so it depends on findViews having run first.
        mCanvasRoot = (FrameLayout)getAndroidView().getParent();
    }

    @Override
    public void initData() {
        super.initData();
        int statusHeight = StatusBarCompat.getStatusHeight((Activity)getContext());
        int titleBarHeight = (int)getResources().getDimension(R.dimen.top_bar_height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCanvasRoot.getLayoutParams();
        // Pushes the canvas below the status bar and the title bar.
        params.topMargin = statusHeight + titleBarHeight;
    }

    @Override
    public void setListener() {
        // The same instance receives both the gesture callbacks and the raw touches.
        mView.setOnGestureDetector(this);
        mView.setOnTouchListener(this);
    }

    @Override
    public void onRotate(float angle) {//旋转
        // Each gesture callback is ignored while no preview controller exists; otherwise the
        // editor is updated and syncProject is called.
        if (mPresenter.mPreviewController != null) {
            mPresenter.mPreviewController.getTextEditor().setRotation(angle);
            mPresenter.mPreviewController.syncProject();
        }
    }

    @Override
    public void onTranslate(float x, float y) {//平移
        if (mPresenter.mPreviewController != null) {
            mPresenter.mPreviewController.getTextEditor().setPositionX(x);
            mPresenter.mPreviewController.getTextEditor().setPositionY(y);
            mPresenter.mPreviewController.syncProject();
        }
    }

    @Override
    public void onScale(float scale) {//缩放
        if (mPresenter.mPreviewController != null) {
            // The same value is used for both axes, so scaling stays uniform.
            double value = scale;
            mPresenter.mPreviewController.getScaleEditor().setScaleX(value);
            mPresenter.mPreviewController.getScaleEditor().setScaleY(value);
            mPresenter.mPreviewController.syncProject();
        }
    }

    public void setCanvasTranslationY(int translationY) {
        mCanvasRoot.setTranslationY(translationY);
    }

    /**
     * The text is drawn into a bitmap once and shown through a ScalableView. Any failure during
     * creation is printed and no view is added.
     */
    public void addTextView(TextModel textModel) {
        if (null == textModel) {
            return;
        }

        try {
            Bitmap textBit = renderTextBitmap(textModel);

            ScalableView scalableView = new ScalableView(getContext());
            scalableView.setModel(textModel);
            scalableView.setContentImage(textBit);
            scalableView.setOnFocusedListener(this);
            scalableView.setOnDoubleClickListener(this::openTextEditor);
            scalableView.setOnDeleteListener(this);

            // WRAP_CONTENT lets the bitmap plus the overlay's margins and padding set the size,
            // centred in the preview.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mView.addView(scalableView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is hidden rather than removed and stored on the presenter as the view being
     * edited. The back listener is registered before the text tool is opened. The cast holds
     * because only addTextView installs this listener, and it gives text overlays a TextModel.
     */
    private void openTextEditor(ScalableView scalableView) {
        scalableView.setVisibility(View.INVISIBLE);
        mPresenter.mEditingView = scalableView;
        EventPublish.register("EVENT_EDIT_TOOL_BACK_FRAGMENT", mPresenter.mChangeToolFragmentListener);
        TextModel textModel = (TextModel) scalableView.getModel();
        textModel.timestamp = SystemClock.elapsedRealtime();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EDIT_TEXT_CURRENT_TEXT_MODEL", textModel);
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomToolArgs(BottomTool.Text, bundle));
    }

    /**
     * Builds the sticker overlay around a KwaiImageView loaded from the model's url, and restores
     * the model's saved scale, rotation and offset.
     */
    public void addStickerView(StickerModel stickerModel) {
        if(null == stickerModel) {
            return;
        }

        try {
            ScalableView scalableView = new ScalableView(getContext());
            scalableView.setModel(stickerModel);
            scalableView.setOnFocusedListener(this);
            scalableView.setOnDeleteListener(this::removeStickerView);
            int measuredWidth = mPresenter.mPreviewController.previewPlayerHolder.getMeasuredWidth();
            int measuredHeight = mPresenter.mPreviewController.previewPlayerHolder.getMeasuredHeight();
            String url = stickerModel.url;
            // A newly built view has no content yet, so this branch is the one that runs here.
            if (scalableView.contentImage == null) {
                KwaiImageView imageView = new KwaiImageView(scalableView.getContext());
                scalableView.contentImage = imageView;
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Base size is a third of the screen width, limited by the preview area
                float size = AppConfig.getScreenSize()[0] / 3.0F;
                // The overlay's padding and half of a button are subtracted from the preview's
                // shorter side. Example: screen width 1080 gives size 360; a 1000x600 preview at
                // density 2 gives maxSize 600 - 60 - 29 = 511, so size stays 360.
                if (measuredWidth > measuredHeight) {
                    float maxSize = measuredHeight - scalableView.paddingY * 2 - scalableView.dpToPx(29) / 2;
                    if (maxSize < size) {
                        size = maxSize;
                    }
                } else {
                    float maxSize = measuredWidth - scalableView.paddingX * 2 - scalableView.dpToPx(29) / 2;
                    if (maxSize < size) {
                        size = maxSize;
                    }
                }
                // The minimum size is the base size times the model's scale, so a saved sticker
                // comes back at its earlier size.
                imageView.setMinimumWidth((int) (scalableView.model.getScale() * size));
                imageView.setMinimumHeight((int) (size * scalableView.model.getScale()));
                imageView.setLayoutParams(imageParams);
                // The view's scale and rotation fields are seeded from the model, so the next
                // gesture continues from the restored transform.
                scalableView.baseScale = scalableView.model.getScale();
                scalableView.scale = scalableView.model.getScale();
                scalableView.rotation = scalableView.model.getRotation();
                scalableView.baseRotation = scalableView.model.getRotation();
                scalableView.setRotation(scalableView.model.getRotation());
                scalableView.scaleButton.setRotation(-scalableView.model.getRotation());
                scalableView.deleteButton.setRotation(-scalableView.model.getRotation());
                scalableView.setTranslationX(scalableView.model.getOffset()[0]);
                scalableView.setTranslationY(scalableView.model.getOffset()[1]);
                // FIT_XY stretches the image to fill the square minimum size.
                KwaiImg.with(imageView).setScaleType(ScalingUtils.ScaleType.FIT_XY).setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                        .setCacheType(IConfig.CacheType.FULL_CACHE).setAutoPlayAnimations(true).load(url).into(imageView);
                scalableView.contentImage.requestLayout();
                scalableView.outerLayout.addView(imageView);
            } else if (!(scalableView.contentImage instanceof KwaiImageView)) {
                throw new IllegalStateException("请重新创建一个ScalableView");
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mView.addView(scalableView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the cached sticker count by one, keeping it in step with the views, before removing
     * the overlay.
     */
    private void removeStickerView(ScalableView scalableView) {
        CacheStorage.getInstance();
        int stickerCount = (Integer) CacheStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
        CacheStorage.getInstance();
        CacheStorage.put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", Integer.valueOf(stickerCount - 1));
        mView.removeView(scalableView);
    }

    /**
     * Lays out a detached TextView with the model's text, typeface and colour, and captures it as
     * a bitmap.
     */
    public Bitmap renderTextBitmap(TextModel textModel) {
        TextView textView = new TextView(getContext());
        textView.setText(textModel.text);
        textView.setTypeface(textModel.typeface);
        textView.setTextColor(textModel.color);
        textView.setTextSize(textModel.spacing);
        textView.setGravity(Gravity.CENTER);

        //Render TextView to Bitmap
        return ViewSnapshots.capture(textView);
    }

    /**
     * Called only when no overlay consumed the down, i.e. a tap on empty preview. It unfocuses
     * every overlay and returns false so the preview still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < mView.getChildCount(); i++) {
                View fl = mView.getChildAt(i);
                if (fl instanceof ScalableView) {
                    ((ScalableView) fl).setFocus(false);
                }
            }
        }
        return false;
    }

    /**
     * Removing and re-adding the view puts it last among the children, so it draws on top; its
     * existing layout params are kept.
     */
    @Override
    public void bringViewToFront(ScalableView scalableView) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View fl = mView.getChildAt(i);
            if (fl instanceof ScalableView && !fl.equals(scalableView)) {
                ((ScalableView) fl).setFocus(false);
            }
        }
        ViewGroup.LayoutParams layoutParams = scalableView.getLayoutParams();
        mView.removeView(scalableView);
        mView.addView(scalableView, layoutParams);
    }

    @Override
    public void onDelete(ScalableView scalableView) {
        mView.removeView(scalableView);
    }
}
