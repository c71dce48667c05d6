/*
 * A stand-in of the kwai player library's event listener, written from its callers (the feed
 * player manager, the preview, detail, guest, profile and video screens). Every event is optional.
 */
package com.android.kwai.foundation.player;

public interface PlayerListener {
    default void onPrepared(String dataSource) {
    }

    default void onVideoStart(String dataSource) {
    }

    default void onPaused(String dataSource) {
    }

    default void onCompleted(String dataSource) {
    }

    /** position and duration in milliseconds. */
    default void onProgress(String dataSource, long position, long duration) {
    }

    default void onError(String dataSource, int what, int extra) {
    }

    default void onLoadingStart(String dataSource) {
    }

    default void onLoadingEnd(String dataSource) {
    }

    default void onVideoRelease(String dataSource) {
    }
}
