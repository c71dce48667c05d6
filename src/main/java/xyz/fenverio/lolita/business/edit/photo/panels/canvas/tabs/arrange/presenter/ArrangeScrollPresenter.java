/*
 * Drives the arrangement picker: on creation, and again each time the panel is shown, it reads the
 * crop controller and edit model from CacheStorage, has the view proxy rebuild every item, drops
 * the ones that don't fit the crop's shape against its container, attaches the rest and marks the
 * model's current type as selected. The proxy's mTypeViewMap is the shared state, so
 * populateTypeViews must run before filterArrangeTypes, and that before attachViewsToScroll, or
 * removed items would still be shown.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter;

import android.view.View;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import java.util.Map;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.item.ArrangeItemView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy.ArrangeScrollViewProxy;

public class ArrangeScrollPresenter extends BasePresenter<ArrangeScrollViewProxy> {
    public CropContext mPreviewController;
    public PhotoEditModel mEditModel;

    public ArrangeScrollPresenter(ArrangeScrollViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheStorage.getInstance();
        // Both fields are filled only here, so onHiddenChanged depends on onCreate having run
        // first.
        mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        CacheStorage.getInstance();
        mEditModel = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
        mView.populateTypeViews();
        filterArrangeTypes();
        mView.attachViewsToScroll();
        restoreSelection();
    }

    private void filterArrangeTypes() {
        int projectWidth = mPreviewController.getCropWidth();
        int projectHeight = mPreviewController.getCropHeight();
        int containerWidth = ((View) mPreviewController.previewPlayerHolder.getParent()).getMeasuredWidth();
        int containerHeight = ((View) mPreviewController.previewPlayerHolder.getParent()).getMeasuredHeight();
        // Width-to-height ratios as floats; for example, a 1080x1920 crop gives 0.5625 and a
        // 1080x1080 container gives 1.0, so the second branch keeps the vertical types.
        float projectRatio = projectWidth / (projectHeight * 1.0f);
        float containerRatio = containerWidth / (containerHeight * 1.0f);
        Map<ArrangeType, ArrangeItemView> typeViews = mView.mTypeViewMap;
        // FULL is kept in every branch, and a stored type that was removed, or none at all, is
        // replaced, so after this the model always names an item still in the map.
        if (projectRatio > containerRatio) {
            typeViews.remove(ArrangeType.VERTICAL_LEFT);
            typeViews.remove(ArrangeType.VERTICAL_RIGHT);
            typeViews.remove(ArrangeType.VERTICAL_MID);
            if (mEditModel.arrangeType == ArrangeType.VERTICAL_LEFT
                    || mEditModel.arrangeType == ArrangeType.VERTICAL_RIGHT
                    || mEditModel.arrangeType == ArrangeType.VERTICAL_MID
                    || mEditModel.arrangeType == null) {
                mEditModel.arrangeType = ArrangeType.HORIZONTAL_MID;
            }
        } else if (projectRatio < containerRatio) {
            typeViews.remove(ArrangeType.HORIZONTAL_MID);
            typeViews.remove(ArrangeType.HORIZONTAL_TOP);
            typeViews.remove(ArrangeType.HORIZONTAL_BOTTOM);
            if (mEditModel.arrangeType == ArrangeType.HORIZONTAL_MID
                    || mEditModel.arrangeType == ArrangeType.HORIZONTAL_TOP
                    || mEditModel.arrangeType == ArrangeType.HORIZONTAL_BOTTOM
                    || mEditModel.arrangeType == null) {
                mEditModel.arrangeType = ArrangeType.VERTICAL_MID;
            }
        } else {
            typeViews.remove(ArrangeType.VERTICAL_LEFT);
            typeViews.remove(ArrangeType.VERTICAL_RIGHT);
            typeViews.remove(ArrangeType.VERTICAL_MID);
            typeViews.remove(ArrangeType.HORIZONTAL_MID);
            typeViews.remove(ArrangeType.HORIZONTAL_TOP);
            typeViews.remove(ArrangeType.HORIZONTAL_BOTTOM);
            mEditModel.arrangeType = ArrangeType.FULL;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds from scratch because the crop or container may have changed while the panel was
        // hidden.
        if (!hidden) {
            mView.populateTypeViews();
            filterArrangeTypes();
            mView.attachViewsToScroll();
            restoreSelection();
        }
    }

    /**
     * Deselects every item currently in the map; callers then select one item, so at most one is
     * ever marked.
     */
    public final void clearSelection() {
        Map<ArrangeType, ArrangeItemView> typeViews = mView.mTypeViewMap;
        for (ArrangeType type : typeViews.keySet()) {
            View view = typeViews.get(type);
            view.setSelected(false);
        }
    }

    /**
     * Runs after filterArrangeTypes, which guarantees the model's type is one of the remaining
     * keys, so exactly one item ends up selected.
     */
    private void restoreSelection() {
        clearSelection();
        if (mEditModel.arrangeType != null) {
            Map<ArrangeType, ArrangeItemView> typeViews = mView.mTypeViewMap;
            for (ArrangeType type : typeViews.keySet()) {
                if (type == mEditModel.arrangeType) {
                    View view = typeViews.get(type);
                    view.setSelected(true);
                }
            }
        }
    }
}
