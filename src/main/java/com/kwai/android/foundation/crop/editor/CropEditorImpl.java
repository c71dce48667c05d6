/*
 * Sets the crop rectangle of the first track asset. Width and height go both into the project's
 * cropOptions and into CropContext's cropWidth and cropHeight, which getCropWidth and
 * getCropHeight read back. Position goes only into the crop transform. Every setter first makes
 * sure cropOptions and its transform exist, and finish pushes the result to the preview.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.CropEditor;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public final class CropEditorImpl implements CropEditor {

  private EditorSdk2.VideoEditorProject    project;
  private CropContext                   controller;

  CropEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public CropEditor setCropWidth(int width) {
    ensureCropOptions();
    project.trackAssets[0].cropOptions.width = width;
    // This value is mirrored on the context so getCropWidth returns it. A width of 0 makes that
    // getter fall back to the computed project width.
    controller.cropWidth = width;
    return this;
  }

  @Override
  public CropEditor setCropHeight(int height) {
    ensureCropOptions();
    project.trackAssets[0].cropOptions.height = height;
    // Same mirroring for height: a value of 0 makes getCropHeight return the computed height.
    controller.cropHeight = height;
    return this;
  }

  @Override
  public CropEditor setCropPositionX(double positionX) {
    ensureCropOptions();
    project.trackAssets[0].cropOptions.transform.positionX = positionX;
    return this;
  }

  @Override
  public CropEditor setCropPositionY(double positionY) {
    ensureCropOptions();
    project.trackAssets[0].cropOptions.transform.positionY = positionY;
    return this;
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }

  private void ensureCropOptions() {
    // If either the options or the transform is missing, both are rebuilt: new CropOptions plus an
    // identity transform. Any width and height already stored in the project options are replaced
    // in that case.
    if (project.trackAssets[0].cropOptions == null || project.trackAssets[0].cropOptions.transform == null) {
      createCropOptions();
    }
  }

  private void createCropOptions() {
    try {
      project.trackAssets[0].cropOptions    = new EditorSdk2.CropOptions();
      project.trackAssets[0].cropOptions.transform = EditorSdk2Utils.createIdentityTransform();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
