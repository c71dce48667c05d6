/*
 * Header item for video that forwards player gestures (play, pause, retry, replay, clear-screen
 * tap) to the presenter. It also passes app bar offsets to the player so the player can react to
 * nested scrolling of the header.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderVideoPresenter;

public class DetailHeaderVideoViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderVideoPresenter, KwaiPlayerView> {
    public DetailHeaderVideoViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void setListener() {
        this.mView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
            public void onPlayClick() {
                ((DetailHeaderVideoPresenter) DetailHeaderVideoViewProxy.this.mPresenter).onPlayClick();
            }

            public void onPauseClick() {
                ((DetailHeaderVideoPresenter) DetailHeaderVideoViewProxy.this.mPresenter).onPauseClick();
            }

            // A retry tap resumes playback rather than calling a retry-specific presenter method.
            public void onRetryClick() {
                ((DetailHeaderVideoPresenter) DetailHeaderVideoViewProxy.this.mPresenter).resumePlayback();
            }

            public void onReplayClick() {
                ((DetailHeaderVideoPresenter) DetailHeaderVideoViewProxy.this.mPresenter).onReplayClick();
            }

            // Reaches the player through the presenter's view reference, which must be this proxy
            // type or the cast throws, and moves it to READY_TO_PAUSE.
            public void onJustClickClearScreen() {
                ((DetailHeaderVideoViewProxy) ((DetailHeaderVideoPresenter) DetailHeaderVideoViewProxy.this.mPresenter).mView).mView.setState(State.READY_TO_PAUSE);
            }
        });
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offsets that arrive while mView is null are dropped.
        if (this.mView != null) {
            this.mView.onNestedScrollOffsetChange(verticalOffset);
        }
    }
}
