/*
 * Gives the project's overlays (animated sub assets) as a list; an export clears them, so the
 * list is empty then.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.SubAssetEditor;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AnimatedSubAssetEditor implements SubAssetEditor {

  private EditorSdk2.VideoEditorProject project;
  private CropContext controller;

  AnimatedSubAssetEditor(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public List<EditorSdk2.AnimatedSubAsset> getSubAssets() {
    if (project.animatedSubAssets == null) {
      return new ArrayList<>();
    }
    return new ArrayList<>(Arrays.asList(project.animatedSubAssets));
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
