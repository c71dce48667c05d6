/*
 * Stand-in of the editor SDK's preview player (a renderer: it draws nothing), written from its
 * callers. It keeps a play position over the project's computed timeline: while playing it
 * advances with the clock and reports onTimeUpdate on the main looper, reports onEnd at the end
 * (and starts over when looping), and reports play, pause and seeks as they are asked.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public class PreviewPlayer {
    private static final long TICK_MS = 100;

    public EditorSdk2.VideoEditorProject mProject;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreviewEventListener listener;
    private EditorSdk2.EditorSdkError error;
    private boolean loop;
    private boolean playing;
    private boolean loaded;
    private double position;
    private long lastTick;
    private int plays;
    private int seeks;
    private final Runnable tick = this::tick;

    public PreviewPlayer(Context context) {
    }

    public void setPreviewEventListener(PreviewEventListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void loadProject() throws java.io.IOException, EditorSdk2InternalErrorException {
        if (mProject == null || mProject.trackAssets.length == 0) {
            error = new EditorSdk2.EditorSdkError();
            error.code = -1;
            error.message = "empty project";
            if (listener != null) {
                listener.onError(this);
            }
            throw new EditorSdk2InternalErrorException(error.message);
        }
        loaded = true;
        position = Math.min(position, duration());
        if (listener != null) {
            listener.onLoadedData(this);
        }
    }

    public void updateProject() throws java.io.IOException, EditorSdk2InternalErrorException {
        loadProject();
    }

    private double duration() {
        return mProject == null ? 0 : EditorSdk2Utils.getComputedDuration(mProject);
    }

    public boolean isPlaying() {
        return playing;
    }

    public double getCurrentTime() {
        return position;
    }

    public void play() {
        if (playing || !loaded) {
            return;
        }
        playing = true;
        plays++;
        lastTick = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onPlay(this);
            listener.onPlaying(this);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        advance();
        playing = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public void seek(double seconds) {
        seeks++;
        position = Math.max(0, Math.min(seconds, duration()));
        lastTick = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onSeeking(this);
            listener.onSeeked(this);
        }
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        position += (now - lastTick) / 1000.0;
        lastTick = now;
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        double end = duration();
        if (position >= end) {
            position = end;
            if (listener != null) {
                listener.onTimeUpdate(this, position);
                listener.onEnd(this);
            }
            if (!playing) {
                return;
            }
            if (!loop) {
                playing = false;
                return;
            }
            if (position >= end) {
                position = 0;
            }
        } else if (listener != null) {
            listener.onTimeUpdate(this, position);
        }
        if (playing) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public EditorSdk2.EditorSdkError getError() {
        return error;
    }

    public EditorStats consumeDetailedStats() {
        EditorStats stats = new EditorStats().put("plays", plays).put("seeks", seeks).put("position", position);
        plays = 0;
        seeks = 0;
        return stats;
    }

    public void release() {
        playing = false;
        loaded = false;
        handler.removeCallbacks(tick);
        listener = null;
    }
}
