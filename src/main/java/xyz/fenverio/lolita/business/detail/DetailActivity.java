/*
 * The work detail screen: the work (image, GIF or video) in a collapsing header, its comments
 * below, a top bar that follows the scroll and a comment button. Started from the feeds, the
 * profile and guest pages for a result (the feed, its index and tab id, and a delete flag), from a
 * deep link and from the lol://feed/detail route (extras as text).
 */
package xyz.fenverio.lolita.business.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.presenter.*;
import xyz.fenverio.lolita.business.detail.viewproxy.*;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * Parses the feed and its context from the extras, then builds the screen's presenters around
 * shared view proxies, and sends back presses to the top bar presenter.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Three registries keyed by the ordinal of Feed.Photo.Type: header layout, view proxy class
     * and presenter class, each filled once in the static block below.
     */
    public static final SparseIntArray sHeaderLayoutIds = new SparseIntArray();
    public static final SparseArray<Class> sHeaderViewProxyClasses = new SparseArray<>();
    public static final SparseArray<Class> sHeaderPresenterClasses = new SparseArray<>();

    static {
        put(Feed.Photo.Type.IMAGE, R.layout.detail_header_img_layout, DetailHeaderImgViewProxy.class, DetailHeaderImgPresenter.class);
        put(Feed.Photo.Type.GIF, R.layout.detail_header_gif_layout, DetailHeaderGifViewProxy.class, DetailHeaderGifPresenter.class);
        put(Feed.Photo.Type.VIDEO, R.layout.detail_header_video_layout, DetailHeaderVideoViewProxy.class, DetailHeaderVideoPresenter.class);
    }

    private Feed mFeed;
    private int mTabId;
    /**
     * -1 means no list position, both by default and when starts pass -1.
     */
    private int mPosition = -1;
    private String mSource;
    private DetailTopBarPresenter mTopBarPresenter;

    /**
     * Keys by ordinal, so every lookup in these arrays must also use type.ordinal().
     */
    private static void put(Feed.Photo.Type type, int layoutId, Class viewProxy, Class presenter) {
        sHeaderLayoutIds.put(type.ordinal(), layoutId);
        sHeaderViewProxyClasses.put(type.ordinal(), viewProxy);
        sHeaderPresenterClasses.put(type.ordinal(), presenter);
    }

    /**
     * The feed travels as a Gson JSON string, and parseBundle reads it back with Gson.
     */
    private static Intent intent(Context context, int tabId, Feed feed, int position, String from) {
        return new Intent(context, DetailActivity.class).putExtra("feed", new Gson().toJson(feed))
                .putExtra("tab_id", tabId).putExtra("position", position).putExtra("source", from);
    }

    public static void start(Fragment fragment, int tabId, Feed feed, int position, String from) {
        // Request code 1000 is fixed for starts from a fragment.
        fragment.startActivityForResult(intent(fragment.getContext(), tabId, feed, position, from), 1000);
    }

    public static void start(Activity activity, int tabId, Feed feed, int position, String from, int requestCode) {
        activity.startActivityForResult(intent(activity, tabId, feed, position, from), requestCode);
    }

    /**
     * Passes position -1. A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is
     * added.
     */
    public static void start(Context context, int tabId, Feed feed, String from) {
        Intent intent = intent(context, tabId, feed, -1, from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Accepts an Integer or a numeric string, because String.valueOf then parseInt handles both: 3
     * and "3" both give 3. A non-numeric value throws NumberFormatException.
     */
    private static int intOf(Object value, int def) {
        return value == null ? def : Integer.parseInt(String.valueOf(value));
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // A null bundle leaves the feed null, which makes initObjects finish at once.
        if (bundle == null) return;
        // A missing feed string gives a null feed, which initObjects treats the same way.
        mFeed = new Gson().fromJson(bundle.getString("feed"), Feed.class);
        mTabId = intOf(bundle.get("tab_id"), 0);
        mPosition = intOf(bundle.get("position"), -1);
        mSource = bundle.getString("source");
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.detail_activity_layout;
    }

    @Override
    public void initObjects() {
        // Finishes before any presenter is built, so nothing below runs without a feed.
        if (mFeed == null) {
            finish();
            return;
        }
        new DetailPresenter(this, mFeed, mTabId, mPosition, mSource);
        // The app bar and recycler presenters are created first because the header, top bar and
        // edit button presenters take them as arguments.
        DetailAppBarLayoutPresenter appBar = new DetailAppBarLayoutPresenter(
                new DetailAppBarLayoutViewProxy(this, R.id.detail_app_bar));
        new DetailHeaderPresenter(new DetailHeaderViewProxy(this, R.id.detail_header_container),
                mFeed, mTabId, mSource, appBar);
        DetailRecyclerPresenter recycler = new DetailRecyclerPresenter(
                new DetailRecyclerViewProxy(this, R.id.detail_recycler), mFeed, mTabId, mPosition);
        mTopBarPresenter = new DetailTopBarPresenter(new DetailTopBarViewProxy(this, R.id.detail_topbar),
                mTabId, mPosition, mFeed, recycler, appBar);
        new DetailEditBtnPresenter(new DetailEditBtnViewProxy(this, R.id.detail_edit_btn), mFeed, mTabId, recycler);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the top bar presenter's finishWithResult handles it instead.
        mTopBarPresenter.finishWithResult();
    }
}
