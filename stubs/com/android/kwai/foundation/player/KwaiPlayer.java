/*
 * A stand-in of the kwai player library's player, written from its callers: it decodes nothing.
 * prepare reads the MP4 header of the path (file or http) for duration and size, then it reports
 * prepared; start runs a clock that reports progress every half second and completion at the end;
 * pause, seek, stop and release report as asked. Events come on the main thread.
 */
package com.android.kwai.foundation.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kwai.video.ksvodplayerkit.KSVodPlayer;
import com.kwai.video.ksvodplayerkit.KSVodPlayerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class KwaiPlayer {
    public static final int INFO_RENDERING_START_AFTER_SEEK = 10003;
    private static final long TICK_MS = 500;

    public enum State {
        IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPED, ERROR, RELEASED
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public static void init(Context context) {
    }

    /** The name the events carry. */
    public final String mTag;
    public final String mVideoPath;
    public final KSVodPlayerBuilder mOptions;
    public final KSVodPlayer mPlayerCore = new KSVodPlayer();
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public volatile State mState = State.IDLE;
    public boolean mLoading;
    public PlayerListener mListener;
    public OnInfoListener mInfoListener;
    private boolean mStartWhenPrepared;
    private final Runnable mTick = this::tick;

    private KwaiPlayer(Builder builder) {
        mTag = builder.tag;
        mVideoPath = builder.path;
        mOptions = builder.vodBuilder;
    }

    public void prepare() {
        if (mState != State.IDLE && mState != State.STOPED) {
            return;
        }
        mState = State.PREPARING;
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadingStart(mTag);
        }
        new Thread(() -> {
            boolean ok;
            try (InputStream in = open()) {
                mPlayerCore.readHeader(in, 2 << 20);
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            boolean opened = ok;
            mHandler.post(() -> onPrepared(opened));
        }, "KwaiPlayer-prepare").start();
    }

    private InputStream open() throws Exception {
        Uri uri = Uri.parse(mVideoPath);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return new URL(mVideoPath).openStream();
    }

    private void onPrepared(boolean opened) {
        if (mState != State.PREPARING) {
            return;
        }
        mLoading = false;
        if (!opened) {
            mState = State.ERROR;
            if (mListener != null) {
                mListener.onError(mTag, 1, -1004);
            }
            return;
        }
        mState = State.PREPARED;
        if (mListener != null) {
            mListener.onLoadingEnd(mTag);
            mListener.onPrepared(mTag);
        }
        if (mStartWhenPrepared && mState == State.PREPARED) {
            start();
        }
    }

    public void start() {
        if (mState == State.IDLE || mState == State.PREPARING) {
            mStartWhenPrepared = true;
            return;
        }
        if (mState == State.STARTED || mState == State.ERROR || mState == State.RELEASED) {
            return;
        }
        if (mState == State.COMPLETED) {
            mPlayerCore.seekTo(0);
        }
        mState = State.STARTED;
        mPlayerCore.run(true);
        if (mListener != null) {
            mListener.onVideoStart(mTag);
        }
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void play() {
        start();
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mState != State.STARTED) {
            return;
        }
        mPlayerCore.run(false);
        mHandler.removeCallbacks(mTick);
        mState = State.PAUSED;
        if (mListener != null) {
            mListener.onPaused(mTag);
        }
    }

    public void seekTo(long position) {
        mPlayerCore.seekTo(position);
        if (mState == State.COMPLETED && position < mPlayerCore.getDuration()) {
            mState = State.PAUSED;
        }
        mHandler.post(() -> {
            if (mInfoListener != null && mState != State.RELEASED) {
                mInfoListener.onInfo(INFO_RENDERING_START_AFTER_SEEK, 0);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mPlayerCore.run(false);
        mStartWhenPrepared = false;
        mState = State.STOPED;
    }

    public void release() {
        if (mState == State.RELEASED) {
            return;
        }
        stop();
        mState = State.RELEASED;
        if (mListener != null) {
            mListener.onVideoRelease(mTag);
        }
    }

    private void tick() {
        if (mState != State.STARTED) {
            return;
        }
        long duration = mPlayerCore.getDuration();
        long position = mPlayerCore.getCurrentPosition();
        if (mListener != null) {
            mListener.onProgress(mTag, position, duration);
        }
        if (position >= duration) {
            mPlayerCore.run(false);
            mState = State.COMPLETED;
            if (mListener != null) {
                mListener.onCompleted(mTag);
            }
        } else {
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    public boolean isPlaying() {
        return mState == State.STARTED;
    }

    public boolean isReleased() {
        return mState == State.RELEASED;
    }

    public boolean isPaused() {
        return mState == State.PAUSED;
    }

    public boolean isStopped() {
        return mState == State.STOPED;
    }

    public boolean isCompleted() {
        return mState == State.COMPLETED;
    }

    public boolean isError() {
        return mState == State.ERROR;
    }

    public static class Builder {
        public final KSVodPlayerBuilder vodBuilder = new KSVodPlayerBuilder();
        private final String tag;
        private String path;

        public Builder(Context context, String tag) {
            this.tag = tag;
            this.path = tag;
        }

        public Builder setVideoPath(String path) {
            this.path = path;
            return this;
        }

        public KwaiPlayer build() {
            return new KwaiPlayer(this);
        }
    }
}
