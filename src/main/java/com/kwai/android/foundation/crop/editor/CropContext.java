/*
 * Holds the editing state for one source file. open builds a single-track project from the path,
 * sets defaults on its first track asset, creates one editor per feature over that same project
 * and, if asked, a looping preview player. Editors change the project in place and call
 * syncProject from finish, so the player picks up their edits. Most getters assert ready, so open
 * must succeed first. release reports player stats, detaches and releases the player, then drops
 * the project. export and exportScaled run an ExportTask on the current project and forward its
 * events to a caller's listener.
 */
package com.kwai.android.foundation.crop.editor;

import android.content.Context;
import android.util.Pair;

import cn.xuhao.android.lib.utils.L;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.PreviewContainer;
import com.kwai.android.foundation.crop.editor.api.ClipRangeEditor;
import com.kwai.android.foundation.crop.editor.api.CropEditor;
import com.kwai.android.foundation.crop.editor.api.CropTransform;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.android.foundation.crop.editor.api.PaddingAreaEditor;
import com.kwai.android.foundation.crop.editor.api.PassthroughEditor;
import com.kwai.android.foundation.crop.editor.api.SubAssetEditor;
import com.kwai.android.foundation.crop.editor.api.TrackTransformer;
import com.kwai.android.foundation.crop.editor.api.TransformEditor;
import com.kwai.kanas.core.KanasLogger;
import com.kwai.kanas.event.TaskEvent;
import com.kwai.video.editorsdk2.EditorSdk2InternalErrorException;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.EncodedSegmentInfo;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.PreviewEventListenerV2;
import com.kwai.video.editorsdk2.PreviewPlayer;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import junit.framework.Assert;

/**
 * 对应于一个源素材的编辑状态,外部逻辑只需要创建一个本类,然后在适当的时候open,release即可
 * 所有的编辑功能通过getXXXEditor方法来获得设计轨道上每个模块的编辑状态类集中对象
 *
 * 注意：使用一个编辑模块就需要调用对应模块编辑状态类的finish方法形成闭环,这是设计所构造的使用约束
 */
public final class CropContext {

  public static  EditorSdk2.AndroidDecoderConfig androidDecoderConfig;

  /**
   * The same object is shared with every editor and the preview player. release nulls only this
   * field; the editors keep their own reference.
   */
  public volatile EditorSdk2.VideoEditorProject project;
  public volatile PreviewPlayer previewPlayer;
  private volatile PassthroughEditor      passthroughEditor;
  private volatile TrackTransformer       textEditor;
  private volatile CropTransform                scaleEditor;
  private volatile PaddingAreaEditor      paddingAreaEditor;
  public volatile CropEditor                   cropEditor;
  private volatile TransformEditor        transformEditor;
  private volatile SubAssetEditor         overlayEditor;
  private volatile ClipRangeEditor        clipRangeEditor;
  private volatile FrameTask              filterEditor;
  public volatile PreviewContainer       previewPlayerHolder;
  /** Width / height of the canvas the edit is shown in; 0 until a ratio is chosen. */
  public volatile float ratio;
  /**
   * The computed and asset sizes are captured once in open and never refreshed here, so
   * setOutputSize and the crop editors leave them unchanged.
   */
  private volatile int                          computedWidth;
  private volatile int                          computedHeight;
  private volatile int                          trackAssetWidth;
  private volatile int                          trackAssetHeight;
  public volatile boolean                ready = false;
  /**
   * Set to 1 for still images; otherwise it holds the project's computed duration from open.
   */
  private volatile double                       duration;
  private volatile Map<String, Object>            attributes = new ConcurrentHashMap<>();
  /**
   * Floor applied by getDuration. It is package-private, so only code in this package can raise it
   * from 0.
   */
  volatile double                minDuration = 0f;
  public volatile boolean                released = false;
  /**
   * Passed along in the reporting chains of the preview error callback, release and the export
   * callbacks. open sets it and release empties it.
   */
  public volatile String                statTag = "";
  /**
   * Zero means no crop has been set, so getCropWidth and getCropHeight fall back to the computed
   * size. CropEditorImpl writes these and TransformEditorImpl.resetCrop zeroes them.
   */
  public volatile int cropWidth;
  public volatile int cropHeight;

  Context                         			context;
  public volatile String sourcePath;

  public CropContext(Context context) {
    // Only the application context is kept, so an activity passed in is not retained.
    this.context = context.getApplicationContext();
  }

  public final boolean open(String path, boolean attatchToPlayer, String stat) {
    // A second open returns true without rebuilding anything, even with a different path. After
    // release, open builds everything again.
    if (ready && !released) {
      return true;
    }

    // t1 is restarted after each stage, so each message carries only that stage's elapsed
    // milliseconds.
    long t1 = System.currentTimeMillis();

    try {
      this.statTag = stat;
      this.sourcePath = path;
      // The released player went with the old project, so a new one is built below.
      if (released) {
        previewPlayer = null;
        released = false;
      }

      // 删除老的文件
      EditorSdk2Utils.deleteAllTempFiles(context);
      L.i("preview_controller", "delete:" + (System.currentTimeMillis() - t1) + " ms");

      t1 = System.currentTimeMillis();

      // 创建项目
      project = EditorSdk2Utils.createProjectWithFileArray(new String[] { path });

      L.i("preview_controller", "createProject:" + (System.currentTimeMillis() - t1) + " ms");

      t1 = System.currentTimeMillis();

      // These defaults give the editors objects to write into. TransformEditorImpl and
      // ScaleEditorImpl both dereference assetTransform without a null check.
      project		.trackAssets[0].positioningMethod	=  1;
      project		.trackAssets[0].pictureAdjustmentParam = new EditorSdk2.PictureAdjustmentParam();
      project		.trackAssets[0].assetTransform		   = EditorSdk2Utils.createIdentityTransform();
      project		.trackAssets[0].paddingAreaOptions	   = new EditorSdk2.PaddingAreaOptions();

      // Every editor receives this same project and this context, so they all edit one object and
      // call back into syncProject from finish.
      passthroughEditor			= new PassthroughEditorImpl(project, this);
      textEditor						= new TrackTransformEditor(project, this);
      // 缩放编辑对象
      scaleEditor							= new ScaleEditorImpl(project, this);
      // 切割对象
      cropEditor							= new CropEditorImpl(project, this);
      // 填充区域对象
      paddingAreaEditor				= new PaddingAreaEditorImpl(project, this);
      // 排版变换对象
      transformEditor					= new TransformEditorImpl(project, this);
      overlayEditor						= new AnimatedSubAssetEditor(project, this);
      // 裁剪对象
      clipRangeEditor					= new ClipRangeEditorImpl(project, this);
      filterEditor						= new ThumbnailLoader(project, this);

      // 计算时长
      if (path.endsWith(".jpg") ||
          path.endsWith(".jpeg")||
          path.endsWith(".png") ||
          path.endsWith(".bmp")) {
        // Only these lowercase extensions count as still images. They get a fixed duration of 1
        // and a matching 0 to 1 clipped range.
        duration							= 1f;
        project.trackAssets[0].clippedRange   = EditorSdk2Utils.createTimeRange(0f, 1f);
      } else {
        // Any other path uses the computed duration, and the clipped range covers all of it. For
        // example, a computed duration of 12.5 gives a range of 0 to 12.5.
        duration							= EditorSdk2Utils.getComputedDuration(project);
        // 裁剪项目时长
        project.trackAssets[0].clippedRange		= EditorSdk2Utils.createTimeRange(0, duration);
      }

      // 获取素材与项目的宽高
      trackAssetWidth					= EditorSdk2Utils.getTrackAssetWidth(project.trackAssets[0]);
      trackAssetHeight				= EditorSdk2Utils.getTrackAssetHeight(project.trackAssets[0]);
      computedHeight					= EditorSdk2Utils.getComputedHeight(project);
      computedWidth						= EditorSdk2Utils.getComputedWidth(project);

      L.i("preview_controller", "object create:" + (System.currentTimeMillis() - t1) + " ms");
      t1 = System.currentTimeMillis();

      // ready is set before the player is built, so the getters work even when attatchToPlayer is
      // false. An exception that reaches the outer catch after this resets ready to false.
      ready = true;

      if (attatchToPlayer) {

        // ready is always true at this point. The null check means an existing player is kept, not
        // replaced.
        if (ready && previewPlayer == null) {

          long t2 = System.currentTimeMillis();

          previewPlayer			= new PreviewPlayer(context);
          // The player holds the same project object, so updateProject in syncProject picks up
          // edits made through the editors.
          previewPlayer.mProject = project;
          // The player starts looping but paused; starting playback is left to the caller.
          previewPlayer.setLoop(true);
          previewPlayer.pause();

          L.i("preview_controller", "PreviewPlayer created:" + (System.currentTimeMillis() - t2) + " ms");
          t2 = System.currentTimeMillis();

          // Load failures are only printed, so open still returns true and keeps the player.
          try {
            previewPlayer.loadProject();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (EditorSdk2InternalErrorException e) {
            e.printStackTrace();
          }

          L.i("preview_controller", "PreviewPlayer loadProject:" + (System.currentTimeMillis() - t2) + " ms");

          previewPlayer.setPreviewEventListener(new PreviewEventListenerV2() {
            @Override
            public void onLoadedData(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onError(PreviewPlayer player) {
              // This is wrapped so that a failure while building or passing on the error report
              // cannot escape the player callback.
              try {

                JsonObject statMap = new JsonObject();
                // Error code and message are added only when the player reports an error object.
                // The JSON is then passed as text together with statTag.
                EditorSdk2.EditorSdkError ee = player.getError();
                if (ee != null) {
                  statMap.addProperty("error_code", ee.code);
                  statMap.addProperty("error_code", ee.code);
                  statMap.addProperty("error_message",	ee.message);
                }

                KanasLogger.INSTANCE.log(TaskEvent.builder().action("VP_EDITPREVIEW").
                    sessionId(statTag).status(8).details(statMap.toString()).build());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onTimeUpdate(PreviewPlayer previewPlayer, double currentTime) {

            }

            @Override
            public void onPlay(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onPause(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onWaiting(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onPlaying(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onSeeked(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onSeeking(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onEnd(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onSlideShowReady(PreviewPlayer previewPlayer) {

            }

            @Override
            public void onFrameRender(PreviewPlayer previewPlayer, double currentTime, long[] inputPtsList) {

            }
          });
        }

        L.i("preview_controller", "attachToPlayer:" + (System.currentTimeMillis() - t1) + " ms");
      }

      return true;

    } catch (Exception e) {
      // Any setup failure, including project creation, ends up here: ready is cleared and open
      // returns false. Fields assigned before the failure keep their values.
      e.printStackTrace();
      ready = false;
    }

    return false;
  }

  /**
   * Requires a successful open: junit's Assert throws AssertionFailedError otherwise. Stats are
   * reported first, then the holder is detached, the player is released and temp files are deleted
   * last.
   */
  public final void release() {

    // 检查是否初始化完全
    Assert.assertTrue(ready);

    try {
      if (previewPlayer != null && !released) {
        // consumeDetailedStats is read here because the player is released further down.
        String result = new Gson().toJson( previewPlayer.consumeDetailedStats().serializeToMap());

        JsonObject statMap = new JsonObject();
        statMap.addProperty("qos", result);

        KanasLogger.INSTANCE.log(TaskEvent.builder().action("VP_EDITPREVIEW").
            sessionId(statTag).status(7).details(statMap.toString()).build());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 清理工作
    if (previewPlayerHolder != null) {
      // The holder is detached before the release call, so it no longer refers to a player that is
      // about to be freed.
      previewPlayerHolder.setPreviewPlayer((PreviewPlayer) null);
    }

    if (previewPlayer != null && !released) {
      previewPlayer	.release();
    }

    // After this, export fails its not-null assertion. The editors still hold the old project.
    project = null;

    EditorSdk2Utils.deleteAllTempFiles(context);

    statTag = "";
    // ready stays true; calling open on this same object afterwards builds again because released
    // is set.
    released = true;
  }

  /**
   * Starts an ExportTask for the current project and returns it. If building or running the task
   * throws, it returns null and calls onError(null) on the listener instead. animatedSubAssets is
   * cleared from the project on every outcome.
   */
  public final ExportTask export(Context context,  File output, EditorSdk2.ExportOptions exportOptions, ExportListener listener) {

    Assert.assertNotNull(project);

    try {
      ExportTask task					= new ExportTask(context, project, output.getAbsolutePath(), exportOptions);
      task									.	setExportEventListener(new ExportListener() {
        @Override
        public void onSegmentEncoded(ExportTask task, EncodedSegmentInfo segmentInfo) {
          // listener may be null, so each forwarded callback checks it before calling.
          if (listener != null) {
            listener.onSegmentEncoded(task, segmentInfo);
          }
        }

        @Override
        public void onProgress(ExportTask task, double progress) {
          if (listener != null) {
            listener.onProgress(task, progress);
          }
        }


        @Override
        public void	onFinished(ExportTask task, EditorSdk2.RenderRange[] range) {

          try {
            String result = new Gson().toJson(task.getExportTaskStats().serializeToMap());
            JsonObject statMap = new JsonObject();
            statMap.addProperty("qos", result);

            TaskEvent logEvent = TaskEvent.builder().action("VP_EDITEXPORT").
                details(statMap.toString()).sessionId(statTag).status(7).build();
            KanasLogger.INSTANCE.log(logEvent);
          } catch (Exception e) {
            e.printStackTrace();
          }

          // animatedSubAssets is cleared after finish, cancel and error alike, so it does not
          // carry into later previews or exports of this project.
          if (project != null) {
            project.animatedSubAssets = null;
          }

          if (listener != null) {
            listener.onFinished(task, range);
          }
        }

        @Override
        public void onCancelled(ExportTask task) {
          if (project != null) {
            project.animatedSubAssets = null;
          }

          if (listener != null) {
            listener.onCancelled(task);
          }
        }

        @Override
        public void	onError(ExportTask task) {

          try {
            String result = new Gson().toJson(task.getExportTaskStats().serializeToMap());
            JsonObject statMap = new JsonObject();

            // Error details go under a nested stats object beside the qos string. The finish
            // callback sends qos alone.
            EditorSdk2.EditorSdkError ee = task.getError();
            if (ee != null) {
              statMap.addProperty("error_code", ee.code);
              statMap.addProperty("error_message",	ee.message);
            }

            JsonObject allStatMap = new JsonObject();
            allStatMap.addProperty("qos", result);
            allStatMap.add("stats", statMap);

            TaskEvent logEvent = TaskEvent.builder().action("VP_EDITEXPORT").
                details(allStatMap.toString()).sessionId(statTag).status(9).build();
            KanasLogger.INSTANCE.log(logEvent);
          } catch (Exception e) {
            e.printStackTrace();
          }

          if (project != null) {
            project.animatedSubAssets = null;
          }

          if (listener != null) {
            listener.onError(task);
          }
        }
      });
      // The wrapping listener is attached before run is called.
      task									.	run();

      return task;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only when creating or running the task threw. project is not null here because of
    // the assertion at the top.
    project.animatedSubAssets = null;

    if (listener != null) {
      listener.onError(null);
    }

    return null;
  }

  /**
   * Builds default export options whose width and height come from getExportSize within the given
   * limits, then delegates to export.
   */
  public final ExportTask exportScaled(Context context,  File output, int maxWidth, int maxHeight, ExportListener listener) {

    Assert.assertNotNull(project);

    try {
      // 创建导出选项
      EditorSdk2.ExportOptions exportOptions		= EditorSdk2Utils.createDefaultExportOptions();

      // 自动计算导出尺寸
      Pair<Integer, Integer> exportSize			= EditorSdk2Utils.getExportSize(project,
          maxWidth, maxHeight);

      exportOptions.width		= exportSize.first;
      exportOptions.height	= exportSize.second;

      return export(context, output, exportOptions, listener);
    }
    catch (EditorSdk2InternalErrorException e) {
      // Only a failure while computing the size lands here. Failures inside export are reported by
      // export itself, so the listener never receives onError twice.
      e.printStackTrace();
    }

    if (listener != null) {
      listener.onError(null);
    }
    return null;
  }

  /**
   * Each editor getter asserts ready and returns the single instance created in open, not a fresh
   * editor.
   */
  public final TrackTransformer getTextEditor() {
    Assert.assertTrue(ready);
    return textEditor;
  }

  public final PaddingAreaEditor getPaddingAreaEditor() {
    Assert.assertTrue(ready);
    return paddingAreaEditor;
  }

  public final CropTransform getScaleEditor() {
    Assert.assertTrue(ready);
    return scaleEditor;
  }

  public final SubAssetEditor getOverlayEditor() {
    Assert.assertTrue(ready);
    return overlayEditor;
  }

  public final ClipRangeEditor getClipRangeEditor() {
    Assert.assertTrue(ready);
    return clipRangeEditor;
  }

  public final FrameTask getFilterEditor() {
    Assert.assertTrue(ready);
    return filterEditor;
  }

  public final TransformEditor getTransformEditor() {
    Assert.assertTrue(ready);
    return transformEditor;
  }

  /**
   * Every editor's finish calls this. Without a player it does nothing, and update failures are
   * only printed, so it always returns this.
   */
  public final CropContext syncProject() {

    // 同步项目到预览控件
    if (previewPlayer != null && !released) {
      try {
        this.previewPlayer.updateProject();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (EditorSdk2InternalErrorException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  /**
   * 获取项目计算出的宽度
   */
  public final int getComputedWidth() {
    Assert.assertTrue(ready);
    return computedWidth;
  }

  /**
   * 获取项目计算出的高度
   */
  public final int getComputedHeight() {
    Assert.assertTrue(ready);
    return computedHeight;
  }

  public final int getTrackAssetWidth() {
    Assert.assertTrue(ready);
    return trackAssetWidth;
  }

  public final int getTrackAssetHeight() {
    Assert.assertTrue(ready);
    return trackAssetHeight;
  }

  /**
   * Writes the output size straight into the project without syncing, so the preview sees it only
   * at the next syncProject. computedWidth and computedHeight keep their values from open.
   */
  public final CropContext setOutputSize(int projectWidth, int projectHeight) {
    Assert.assertTrue(ready);
    project.projectOutputWidth = projectWidth;
    project.projectOutputHeight = projectHeight;
    return this;
  }

  /**
   * There is no ready check here. The result is null after ClipRangeEditor.clearClipRange.
   */
  public final EditorSdk2.TimeRange getClippedRange() {
    return project.trackAssets[0].clippedRange;
  }

  public final int getCropWidth()  {
    // A cropWidth of 0 means no crop. For example, after resetCrop on a project computed as 1280
    // wide, this returns 1280, going through a getter that asserts ready.
    if (cropWidth == 0) return getComputedWidth();
    return cropWidth;
  }

  public final int getCropHeight() {
    if (cropHeight == 0) return getComputedHeight();
    return cropHeight;
  }

  public final double getDuration()  {
    // minDuration acts as a floor: with duration 0.5 and minDuration 2 this returns 2. With the
    // default of 0, duration is returned unchanged unless it is negative.
    if (duration < minDuration) return minDuration;
    return duration;
  }
}
