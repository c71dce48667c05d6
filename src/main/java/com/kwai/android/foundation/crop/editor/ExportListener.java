/*
 * Gives every export callback an empty body, so subclasses override only the events they need.
 * CropContext.export wraps one of these and forwards segment, progress, finish, cancel and error
 * events to it.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.video.editorsdk2.EncodedSegmentInfo;
import com.kwai.video.editorsdk2.ExportEventListenerV2;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 导出事件监听器封装
 */
public abstract class ExportListener implements ExportEventListenerV2 {
  public void onSegmentEncoded(ExportTask task, EncodedSegmentInfo segmentInfo) {
  }

  public void onProgress(ExportTask task, double progress) {
  }

  public void	onCancelled(ExportTask task) {

  }

  public void	onError(ExportTask task) {

  }

  public void	onFinished(ExportTask task, EditorSdk2.RenderRange[] range) {

  }
}
