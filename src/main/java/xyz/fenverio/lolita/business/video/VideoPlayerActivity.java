/*
 * The full-screen player of a video work, opened by a list's full-screen button: the Feed travels
 * in the intent as JSON with the list's tab id and the item position. A wide video turns the
 * screen to landscape. VideoPlayerPresenter continues the shared FeedPlayerManager's playback.
 * It is started for result (1010); leaving hands the feed, its position and the tab id back.
 */
package xyz.fenverio.lolita.business.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.video.presenter.VideoPlayerPresenter;
import xyz.fenverio.lolita.business.video.presenter.VideoPlayerTopBarPresenter;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerTopBarViewProxy;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class VideoPlayerActivity extends AppBaseActivity {
    private static final String KEY_FEED = "KEY_FEED";
    private static final String KEY_TAB_ID = "KEY_TAB_ID";
    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_FROM = "KEY_FROM";
    /** The tab id of a guest's list, which has no feed tab. */
    private static final int GUEST_TAB_ID = -9999;

    private Feed mFeed;
    private int mTabId;
    private int mPosition;

    public static void start(Fragment fragment, int tabId, Feed feed, int position, String from) {
        fragment.startActivityForResult(intent(fragment.getActivity(), tabId, feed, position, from), 1010);
    }

    public static void launch(Fragment fragment, int tabId, Feed feed, int position, String from) {
        start(fragment, tabId, feed, position, from);
    }

    public static void start(BaseActivity activity, Feed feed, int position, String from) {
        activity.startActivityForResult(intent(activity, GUEST_TAB_ID, feed, position, from), 1010);
    }

    private static Intent intent(Context context, int tabId, Feed feed, int position, String from) {
        return new Intent(context, VideoPlayerActivity.class)
                .putExtra(KEY_FEED, new Gson().toJson(feed))
                .putExtra(KEY_TAB_ID, tabId)
                .putExtra(KEY_POSITION, position)
                .putExtra(KEY_FROM, from);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.video_player_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        if (bundle != null) {
            mFeed = new Gson().fromJson(bundle.getString(KEY_FEED), Feed.class);
            mTabId = bundle.getInt(KEY_TAB_ID);
            mPosition = bundle.getInt(KEY_POSITION);
        }
    }

    @Override
    public void initObjects() {
        if (mFeed == null) {
            finish();
            return;
        }
        Feed.Photo photo = mFeed.getPhoto();
        setRequestedOrientation(photo.width > photo.height
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoPlayerTopBarPresenter topBarPresenter = new VideoPlayerTopBarPresenter(
                new VideoPlayerTopBarViewProxy(this, R.id.video_player_topbar));
        new VideoPlayerPresenter(new VideoPlayerViewProxy(this, R.id.video_player_view), mFeed,
                mTabId, mPosition, topBarPresenter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(mFeed))
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", mPosition).putExtra("RESULT_EXTRA_KEY_TAB_ID", mTabId));
        super.onBackPressed();
    }
}
