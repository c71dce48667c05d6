/*
 * The frame generator of a CropContext. Each request runs on one worker thread: for every frame
 * time (project seconds, from the clipped range's start) the lookup may give an existing file;
 * otherwise a bitmap is generated and the saver stores it. Every result goes to onFrame in order,
 * then the whole list to onFrameList. cancel stops the request before its next frame and drops
 * the list. As with a real decoder, whose first frame takes longer than a screen's first layout,
 * a request starts once the screen on top (the one asking) has been laid out.
 */
package com.kwai.android.foundation.crop.editor;

import android.app.Activity;

import cn.xuhao.android.lib.activity.ActivityStack;

import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ThumbnailGenerator;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThumbnailLoader implements FrameTask {

  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "ThumbnailLoader");
    t.setDaemon(true);
    return t;
  });

  private EditorSdk2.VideoEditorProject project;
  private CropContext controller;

  ThumbnailLoader(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public Cancelable generateThumbnails(int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver) {
    return generate(new double[] {0}, width, height, callback, lookup, saver);
  }

  @Override
  public Cancelable generateFrames(double interval, int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver) {
    double duration = EditorSdk2Utils.getComputedDuration(project);
    int count = interval > 0 ? Math.max(1, (int) Math.ceil(duration / interval - 1e-6)) : 1;
    double[] times = new double[count];
    for (int i = 0; i < count; i++) {
      times[i] = i * interval;
    }
    return generate(times, width, height, callback, lookup, saver);
  }

  @Override
  public Cancelable generateFrameSeries(int count, int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver) {
    double duration = EditorSdk2Utils.getComputedDuration(project);
    double[] times = new double[Math.max(0, count)];
    for (int i = 0; i < times.length; i++) {
      times[i] = i * duration / count;
    }
    return generate(times, width, height, callback, lookup, saver);
  }

  private Cancelable generate(double[] times, int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver) {
    AtomicBoolean cancelled = new AtomicBoolean();
    Runnable job = () -> {
      ThumbnailGenerator generator = null;
      List<Object> frames = new ArrayList<>();
      try {
        for (int i = 0; i < times.length && !cancelled.get(); i++) {
          double pts = times[i];
          long timeMs = (long) (pts * 1000);
          String path = lookup != null ? lookup.find(controller, i, timeMs, pts) : null;
          if (path == null) {
            if (generator == null) {
              generator = new ThumbnailGenerator(controller.context, project);
            }
            path = saver.save(controller, generator.getThumbnail(pts, width, height), i, timeMs, pts);
          }
          frames.add(path);
          if (callback != null && !cancelled.get()) {
            callback.onFrame(controller, path, i, timeMs, pts);
          }
        }
      } finally {
        if (generator != null) {
          generator.release();
        }
      }
      if (callback != null && !cancelled.get()) {
        callback.onFrameList(controller, frames, times.length > 0 ? times[times.length - 1] : 0);
      }
    };
    // A view's post runs after its window's first layout pass (next on the main looper once laid out).
    Activity screen = ActivityStack.takeInstance();
    if (screen != null) {
      screen.getWindow().getDecorView().post(() -> WORKER.execute(job));
    } else {
      WORKER.execute(job);
    }
    return () -> cancelled.set(true);
  }
}
