/*
 * Editor over the first track's transform (the text layout); it changes nothing itself and, like
 * every editor, pushes the shared project to the preview on finish.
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
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
