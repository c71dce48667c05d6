/*
 * Keeps the list of stickers placed on the photo and mirrors it as child views in a frame layout.
 * A new-sticker event adds a model and a centered scalable view holding its image, unless the combined sticker count
 * would reach five. Delete callbacks from scalable views remove the sticker from both the list and
 * the layout, and focus callbacks clear focus on the other stickers. Event registration is tied to
 * onCreate and onDestroy, so events arrive only between the two.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerSelectedViewProxy;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

/**
 * 已选择贴纸列表
 */
public class StickerSelectedPresenter extends BasePresenter<StickerSelectedViewProxy>
    implements IEventListener, ScalableView.OnDeleteListener, ScalableView.OnFocusedListener {

    /**
     * onViewFocused treats index i of this list as child i of the frame layout, so every add and
     * remove must keep the two in step.
     */
    public List<StickerModel> mStickerModelList = new ArrayList<>();

    public StickerSelectedPresenter(StickerSelectedViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_STICKER_NEW_STICKER_ADD", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_STICKER_NEW_STICKER_ADD", this);
    }

    @Override
    public boolean onEvent(String tag, Object object) {
        StickerModel stickerModel = (StickerModel) object;
        if (tag.equals("EVENT_STICKER_NEW_STICKER_ADD")) {
            // The limit adds stickers selected here to the count cached under
            // CACHE_PREVIEW_TEXTURE_STICKER_COUNT. With 3 selected and 2 cached, 3 + 2 = 5 reaches
            // the limit, so the sticker is refused with a toast.
            int selectedCnt = mStickerModelList.size();
            CacheStorage.getInstance();
            int totalCnt = (Integer) CacheStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
            if (selectedCnt + totalCnt >= 5) {
                KwaiToast.error(getContext(), R.string.toast_sticker_reached_limit).show();
                // A refusal returns true, while a successful add falls through and returns false.
                return true;
            }
            mStickerModelList.add(stickerModel);
            final StickerSelectedViewProxy stickerSelectedViewProxy = mView;
            KwaiImageView imageView = new KwaiImageView(stickerSelectedViewProxy.getContext());
            // Minimum width and height are a third of the screen width, for example 360 px on a
            // screen 1080 px wide.
            int scrWidth = AppConfig.getScreenSize()[0];
            imageView.setMinimumWidth(scrWidth / 3);
            imageView.setMinimumHeight(scrWidth / 3);
            // The sticker image loads with animations auto-playing, the small-image cache choice
            // and full caching.
            KwaiImg.with(imageView)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .setAutoPlayAnimations(true).load(stickerModel.url).into(imageView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            ScalableView scalableView = new ScalableView(stickerSelectedViewProxy.getContext());
            scalableView.setModel(stickerModel);
            scalableView.setOnFocusedListener(this);
            scalableView.setOnDeleteListener(this);
            scalableView.contentImage = imageView;
            scalableView.outerLayout.addView(imageView);
            // The new view is centered in the frame at its natural wrap-content size.
            stickerSelectedViewProxy.getAndroidView().addView(scalableView, layoutParams);
        }
        return false;
    }

    @Override
    public final void bringViewToFront(ScalableView scalableView) {
        // Loops over as many children as there are models and unfocuses each scalable child except
        // the one that just gained focus.
        for (int i = 0; i < mStickerModelList.size(); i++) {
            View child = mView.mFrameLayout.getChildAt(i);
            if (child instanceof ScalableView) {
                if (!child.equals(scalableView)) {
                    ((ScalableView)child).setFocus(false);
                }
            }
        }
    }

    @Override
    public void onDelete(ScalableView scalableView) {
        // Removes the deleted view's own model, so one model goes with its one view, also when
        // the same sticker was added twice.
        Iterator<StickerModel> iterator = mStickerModelList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == scalableView.getScalableModelInterface()) {
                iterator.remove();
                break;
            }
        }

        // The view is removed only after the list is updated, which keeps list and children in
        // step.
        View container = (View)scalableView;
        mView.mFrameLayout.removeView(container);
    }
}
