/*
 * Keeps the screen-on flag on at most one View at a time, using a process-wide singleton that
 * holds a weak reference to the last View that acquired it. acquire clears the flag on the
 * previous holder before setting it on the new one. Both methods are synchronized, so calls from
 * different threads run one after another on the instance.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.screen;

import android.view.View;

import cn.xuhao.android.lib.utils.L;

import java.lang.ref.WeakReference;

/**
 * 保持前景正在播放的View处于常亮状态
 */
public final class KeepScreenOnManager {

    private static final KeepScreenOnManager instance = new KeepScreenOnManager();

    /**
     * Weak so that a detached view can still be collected; release does not clear it, so it keeps
     * pointing at the last acquired view until the next acquire.
     */
    private WeakReference<View> referenceView;

    public static KeepScreenOnManager getInstance() {
        return instance;
    }

    private KeepScreenOnManager() {

    }

    /**
     * 正在播放的View获取到屏幕常亮权限
     * note:同一时间只允许一个View设置常亮
     *
     * @param view 正在播放的View
     */
    public synchronized void acquire(View view) {
        L.i("KeepScreenOnManager", "acquire : " + referenceView + ", " + view);
        // The old holder is skipped when it is the incoming view, so acquiring the same view twice
        // never turns its flag off. A null argument still clears the old holder but records
        // nothing new.
        if (referenceView != null) {
            View referenceView = this.referenceView.get();
            L.i("KeepScreenOnManager", "acquire, release referenceView : " + referenceView);
            if (referenceView != null && referenceView != view) {
                referenceView.setKeepScreenOn(false);
            }
        }
        if (view != null) {
            view.setKeepScreenOn(true);
            referenceView = new WeakReference<>(view);
        }
    }

    /**
     * Clears both the given view and the last acquired one, so release(B) after acquire(A) still
     * lets the screen sleep for A.
     */
    public synchronized void release(View view) {
        L.i("KeepScreenOnManager", "release : " + referenceView + ", " + view);
        if (view != null) {
            view.setKeepScreenOn(false);
        }
        if (referenceView != null) {
            View referenceView = this.referenceView.get();
            L.i("KeepScreenOnManager", "release referenceView : " + referenceView);
            if (referenceView != null) {
                referenceView.setKeepScreenOn(false);
            }
        }
    }
}
