/*
 * Sets or removes the time range kept from the first track asset. It edits the shared project in
 * place and refreshes the preview only when finish runs.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.ClipRangeEditor;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 关于裁剪时间的编辑类
 */
public final class ClipRangeEditorImpl implements ClipRangeEditor {

  private EditorSdk2.VideoEditorProject    project;
  private CropContext                   controller;

  ClipRangeEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public ClipRangeEditor setClipRange(double start, double end) {
    // start and end are passed to createTimeRange unchecked. The result replaces the full-length
    // range that open set up.
    project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(start, end);
    return this;
  }

  @Override
  public ClipRangeEditor clearClipRange() {
    // After this the track has no range at all, not the full-length range that open created.
    project.trackAssets[0].clippedRange = null;
    return this;
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
