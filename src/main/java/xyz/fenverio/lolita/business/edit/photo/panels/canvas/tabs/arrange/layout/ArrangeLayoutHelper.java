/*
 * Positions the cropped content inside the preview for a chosen arrange type. applyArrangeType
 * records the type on the model, detects one from aspect ratios when it is null, resets scale and
 * centres through the transform editor, then for each type sets the text editor's positioning
 * method and a position in percent of the preview, syncs the project, and moves the preview view
 * to the same point in pixels. It also writes arrangeState: 1 for the six aligned types and 2 for
 * FULL.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout;

import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

public final class ArrangeLayoutHelper {

    /**
     * Lays the preview out for the given arrange type; a null type is detected from the
     * content and preview aspect ratios first.
     */
    public static void applyArrangeType(ArrangeType arrangeType, PhotoEditModel model,
            CropContext previewController) {

        // Set before detection, so a null argument stays on the model only until detectArrangeType
        // overwrites it.
        model.arrangeType = arrangeType;
        if (arrangeType == null) {
            detectArrangeType(model, previewController);
            // detectArrangeType always assigns one of three non-null types, so the switch below
            // never receives null.
            arrangeType = model.arrangeType;
        }

        previewController.getTransformEditor().resetScale().centerPosition().finish();

        // Crop size stands for the content size; preview size comes from layout params or, failing
        // that, the measured size.
        int contentHeight = previewController.getCropHeight();
        int contentWidth = previewController.getCropWidth();
        int previewWidth = getPreviewWidth(previewController);
        int previewHeight = getPreviewHeight(previewController);
        switch (arrangeType) {
            case HORIZONTAL_TOP: {
                previewController.getTextEditor().setPositioningMethod(1);
                // Content centre pinned to the top, in percent: preview 1000x1500 with crop
                // 1000x500 scales the content to height 500, margin (1500-500)/2 = 500, so
                // (750-500)/1500*100 = 16.67, a centre 250 px down with the top edge at 0.
                float translateY = (previewHeight / 2.0F
                        - (previewHeight - contentHeight * 1.0F / contentWidth * previewWidth) / 2.0F)
                        / previewHeight * 100;
                previewController.getTextEditor().setPositionX(50.0);
                previewController.getTextEditor().setPositionY(translateY);

                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(previewWidth * 0.5f);
                // Converts the percent back to pixels: 16.67/100*1500 = 250 in the example above.
                editPreviewTextureView.setTranslateY(translateY / 100.0f * previewHeight);
                model.arrangeState = 1;
            }
            break;
            case HORIZONTAL_MID: {
                previewController.getTextEditor().setPositioningMethod(1);
                // Plain centre: 50 percent on both axes, with no size calculation.
                float translateY = 50;
                previewController.getTextEditor().setPositionY(translateY);
                previewController.getTextEditor().setPositionX(50.0);
                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(previewWidth * 0.5f);
                editPreviewTextureView.setTranslateY(previewHeight * 0.5f);
                model.arrangeState = 1;
            }
            break;
            case HORIZONTAL_BOTTOM: {
                previewController.getTextEditor().setPositioningMethod(1);
                // Same margin as the top case, added instead of subtracted: with the example above
                // (750+500)/1500*100 = 83.33, a centre 1250 px down with the bottom edge at 1500.
                float tmp = (previewHeight - contentHeight * 1.0f / contentWidth * previewWidth) / 2;
                float translateY =
                        (previewHeight / 2.0f + tmp) / previewHeight * 100;
                previewController.getTextEditor().setPositionY(translateY);
                previewController.getTextEditor().setPositionX(50.0);

                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(previewWidth * 0.5f);
                editPreviewTextureView.setTranslateY(translateY / 100.0f * previewHeight);
                model.arrangeState = 1;
            }
            break;
            case VERTICAL_LEFT: {
                previewController.getTextEditor().setPositioningMethod(1);
                // Horizontal margin left after fitting the crop to the preview height: preview
                // 1000x1500 with crop 500x1000 scales the content to width 750, so tmp = 250 and
                // translateX = (500-125)/1000*100 = 37.5, a centre 375 px across with the left
                // edge at 0.
                float tmp = previewWidth - contentWidth * 1.0F / contentHeight * previewHeight;
                float translateX =
                        (previewWidth / 2.0f - tmp / 2.0f) / previewWidth * 100;
                previewController.getTextEditor().setPositionY(50.0);
                previewController.getTextEditor().setPositionX(translateX);
                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(translateX / 100.0f * previewWidth);
                editPreviewTextureView.setTranslateY(previewHeight * 0.5f);
                model.arrangeState = 1;
            }
            break;
            case VERTICAL_MID: {
                previewController.getTextEditor().setPositioningMethod(1);
                previewController.getTextEditor().setPositionY(50.0);
                previewController.getTextEditor().setPositionX(50.0);
                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(previewWidth * 0.5f);
                editPreviewTextureView.setTranslateY(previewHeight * 0.5f);
                model.arrangeState = 1;
            }
            break;
            case VERTICAL_RIGHT: {
                previewController.getTextEditor().setPositioningMethod(1);
                float tmp = (previewWidth - contentWidth * 1.0F / contentHeight * previewHeight);
                // Mirror of the left case: (500+125)/1000*100 = 62.5 in the same example, putting
                // the right edge at 1000.
                float translateX = (previewWidth / 2.0f + tmp / 2.0f) / previewWidth * 100;
                previewController.getTextEditor().setPositionY(50.0);
                previewController.getTextEditor().setPositionX(translateX);
                previewController.syncProject();

                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(translateX / 100.0f * previewWidth);
                editPreviewTextureView.setTranslateY(previewHeight * 0.5f);
                model.arrangeState = 1;
            }
            break;
            case FULL: {
                previewController.getTextEditor().setPositionY(50.0);
                previewController.getTextEditor().setPositionX(50.0);
                // FULL is the only case using positioning method 2, and here the positions are set
                // before the method, the reverse of the other cases.
                previewController.getTextEditor().setPositioningMethod(2);
                previewController.syncProject();
                EditPreviewTextureView editPreviewTextureView =
                        (EditPreviewTextureView) previewController.previewPlayerHolder;
                editPreviewTextureView.resetTransform();
                editPreviewTextureView.setTranslateX(previewWidth * 0.5f);
                editPreviewTextureView.setTranslateY(previewHeight * 0.5f);
                model.arrangeState = 2;
            }
            break;
            // A type without a case changes nothing beyond the model's arrangeType and the scale
            // and position reset above.
            default:
        }
    }


    /**
     * 检测画布样式
     */
    public static void detectArrangeType(PhotoEditModel model, CropContext previewController) {
        // Compares the crop's width-to-height ratio with the preview's: wider or equal content
        // gets HORIZONTAL_MID, narrower gets VERTICAL_MID; e.g. a 2.0 crop on a 1000x1500 preview
        // (0.67) is horizontal.
        int contentWidth = previewController.getCropWidth();
        int contentHeight = previewController.getCropHeight();
        float screenRatio = getPreviewWidth(previewController) / (getPreviewHeight(previewController) * 1.0F);
        float ratio = contentWidth / (contentHeight * 1.0f);

        if (ratio >= screenRatio) {
            model.arrangeType = ArrangeType.HORIZONTAL_MID;
        } else if (ratio < screenRatio) {
            model.arrangeType = ArrangeType.VERTICAL_MID;
        } else {
            model.arrangeType = ArrangeType.FULL;
        }
    }

    private static int getPreviewWidth(CropContext previewController) {
        int editPreviewWidth = previewController.previewPlayerHolder.getLayoutParams().width;
        // MATCH_PARENT and WRAP_CONTENT are negative, so they, like 0, fall back to the measured
        // width, which is 0 before the first measure pass.
        if (editPreviewWidth <= 0) {
            editPreviewWidth = previewController.previewPlayerHolder.getMeasuredWidth();
        }
        return editPreviewWidth;
    }

    private static int getPreviewHeight(CropContext previewController) {
        int editPreviewHeight = previewController.previewPlayerHolder.getLayoutParams().height;
        // Same fallback as getPreviewWidth, applied to the height.
        if (editPreviewHeight <= 0) {
            editPreviewHeight = previewController.previewPlayerHolder.getMeasuredHeight();
        }
        return editPreviewHeight;
    }
}
