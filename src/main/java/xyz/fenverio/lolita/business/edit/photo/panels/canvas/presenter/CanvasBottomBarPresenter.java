/*
 * Drives the canvas panel's bottom bar: on creation it sets the centre text, takes the shared
 * CropContext from CacheStorage and snapshots a copy of the cached canvas model. On back it
 * publishes the back event and, if the cached model no longer equals the snapshot, reapplies the
 * snapshot's ratio, background and arrange type to the preview and puts the snapshot back in the
 * cache, returning both to their state on entry.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.yxcorp.gifshow.log.utils.SafeRunnable;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util.ColorPickerApplier;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.layout.RatioLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasBottomBarViewProxy;

public class CanvasBottomBarPresenter extends BasePresenter<CanvasBottomBarViewProxy> {

    CropContext mPreviewController;
    /**
     * Snapshot taken in onCreate; commitChanges dereferences it and mPreviewController, so
     * onCreate must have run first.
     */
    PhotoEditModel mOriginEditModel;

    public CanvasBottomBarPresenter(CanvasBottomBarViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.mBottomBarAdapter.setCenterTextStr(getString(R.string.edit_canvas_tools_text));
        CacheStorage.init();
        mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        CacheStorage.init();
        // copy() throws NullPointerException if nothing is cached under this key.
        mOriginEditModel = ((PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL")).copy();
    }

    public static void publishBackEvent() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }

    /**
     * Leaves the panel; if the cached model was changed, the preview and the cache are
     * restored to the model captured in {@link #onCreate()}.
     */
    public final void commitChanges() {
        // Published before the comparison, so the back event fires even when nothing changed.
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");

        CacheStorage.init();
        PhotoEditModel currentEditModel = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
        // equals returns false for a null cached model, so a missing model also leads to the
        // restore below.
        if (mOriginEditModel.equals(currentEditModel)) {
            return;
        }

        RatioLayoutHelper.applyRatio(mOriginEditModel.ratio, mOriginEditModel.ratioName,
                mOriginEditModel.ratioType, mOriginEditModel, mPreviewController);
        // Skipped when the snapshot has no background colour, so this method then leaves the
        // preview background untouched.
        if (mOriginEditModel.backgroundColor != null) {
            ColorPickerApplier.apply(mOriginEditModel.backgroundColor,
                    mOriginEditModel.backgroundAlpha, mOriginEditModel, mPreviewController);
        }
        // Deferred with post, so it runs after this method returns, on the preview view's thread;
        // applyArrangeType reads that view's layout params and measured size.
        mPreviewController.previewPlayerHolder.post(new SafeRunnable() {
            @Override
            public void doRun() {
                ArrangeLayoutHelper.applyArrangeType(mOriginEditModel.arrangeType,
                        mOriginEditModel, mPreviewController);
            }
        });
        CacheStorage.init();
        // The snapshot object itself goes into the cache, so the cache and this presenter share it
        // from here on.
        CacheStorage.put("CACHE_CANVAS_EDIT_MODEL", mOriginEditModel);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        commitChanges();
    }
}
