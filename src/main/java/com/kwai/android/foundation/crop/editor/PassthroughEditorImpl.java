/*
 * Offers only finish, which pushes whatever was already changed on the shared project to the
 * preview player and returns the owning context.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.PassthroughEditor;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 不做任何编辑,只在finish时同步项目
 */
public final class PassthroughEditorImpl implements PassthroughEditor {
  private EditorSdk2.VideoEditorProject project;
  private CropContext                controller;

  PassthroughEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public CropContext finish() {
    // This is the same sync-and-return step that every editor's finish performs.
    controller.syncProject();
    return controller;
  }
}
