/*
 * Editor over the first track's transform (the layout): positioning method, position and rotation
 * go into the shared project; like every editor, finish pushes it to the preview.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.TrackTransformer;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public final class TrackTransformEditor implements TrackTransformer {

  private EditorSdk2.VideoEditorProject project;
  private CropContext controller;

  TrackTransformEditor(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public TrackTransformer setPositioningMethod(int method) {
    project.trackAssets[0].positioningMethod = method;
    return this;
  }

  @Override
  public TrackTransformer setPositionX(double positionX) {
    project.trackAssets[0].assetTransform.positionX = positionX;
    return this;
  }

  @Override
  public TrackTransformer setPositionY(double positionY) {
    project.trackAssets[0].assetTransform.positionY = positionY;
    return this;
  }

  @Override
  public TrackTransformer setRotation(double rotate) {
    project.trackAssets[0].assetTransform.rotate = rotate;
    return this;
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
