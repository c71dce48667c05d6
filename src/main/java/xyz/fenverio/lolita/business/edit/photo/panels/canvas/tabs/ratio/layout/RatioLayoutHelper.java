/*
 * Resizes the photo preview to a chosen aspect ratio and records that choice on the edit model.
 * applyRatio clears the view's transform and asks computeFittedSize for the largest width and
 * height of that ratio inside the preview's parent. It then gives that size to both the layout
 * params and the crop context's output size before syncing the project. The parent must already be
 * measured, or both sizes come out as zero.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.layout;

import android.view.View;
import android.widget.FrameLayout;

import com.kwai.android.foundation.crop.PreviewContainer;
import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

public final class RatioLayoutHelper {
  public static void applyRatio(float ratio, String ratioName, int ratioType, PhotoEditModel editModel, CropContext previewController) {
    EditPreviewTextureView previewView = (EditPreviewTextureView) previewController.previewPlayerHolder;
    previewView.resetTransform();

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
    int[] fitSize = computeFittedSize(ratio, previewController);
    layoutParams.width = fitSize[0];
    layoutParams.height = fitSize[1];

    // Scale, rotation and position go back to defaults before the new output size is set, so the
    // resized frame starts centred and untransformed.
    previewController.getTransformEditor().resetScale().resetRotation().centerPosition();
    previewController.setOutputSize(fitSize[0], fitSize[1]);
    previewView.setLayoutParams(layoutParams);
    previewController.syncProject();

    // A null model still gets the preview resized; only the recording of the choice is skipped.
    if (editModel != null) {
      editModel.ratioType = ratioType;
      editModel.ratio = ratio;
      editModel.ratioName = ratioName;
    }
  }

  // Largest size with the given aspect ratio that fits inside the preview's parent.
  private static int[] computeFittedSize(float ratio, CropContext previewController) {
    PreviewContainer previewContainer = previewController.previewPlayerHolder;
    View fullLayout = (View) previewContainer.getParent();
    int maxWidth = fullLayout.getMeasuredWidth();
    int maxHeight = fullLayout.getMeasuredHeight();
    // Fits by width when the width-derived height fits, else by height: a 1080x1920 parent at 16:9
    // gives 1080/1.78 = 607, which fits, so the result is 1080x607; a 1080x1000 parent at 9:16
    // gives 1920 > 1000, so the width becomes 1000*0.5625 = 562.
    if ((int) (maxWidth / ratio) <= maxHeight) {
      maxHeight = (int) (maxWidth / ratio);
    } else {
      maxWidth = (int) (maxHeight * ratio);
    }
    return new int[]{maxWidth, maxHeight};
  }
}
