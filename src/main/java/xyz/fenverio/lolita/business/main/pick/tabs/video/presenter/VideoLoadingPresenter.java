/*
 * Loads the device's videos from MediaStore on a background thread, newest first, and hands them
 * over on the main thread: the navigation data (one "all videos" entry, id 0) is cached under
 * CACHE_PICK_VIDEO_NAVIGATION_DATA and published for the top bar, the list (durations in ms) goes
 * out on EVENT_VIDEOS_LOAD_DONE, and the loading view is hidden.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.presenter;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.concurrent.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickAlbumItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

public class VideoLoadingPresenter extends BasePresenter<VideoLoadingViewProxy> {

    public VideoLoadingPresenter(VideoLoadingViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The MediaStore query and the file checks run on TaskExecutor, off the main thread.
        // Results come back through the main-looper post in loadVideos.
        TaskExecutor.execute(this::loadVideos);
    }

    private void loadVideos() {
        List<PickPhotoItemBean> videos = new ArrayList<>();
        // The projection order fixes the cursor indexes 0 to 6 read below, so reordering these
        // columns breaks every getter in the loop.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc")) {
            // A null cursor produces an empty list. That list is still published, so the loading
            // view is hidden and listeners get an empty result.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is no longer on disk, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                PickPhotoItemBean bean = PickPhotoItemBean.parse(new PickAlbumItemBean(path,
                        cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getLong(5)));
                bean.setDuration(cursor.getLong(6));
                videos.add(bean);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The list is sorted again by modify time, newest first, so the order does not depend on
        // the provider applying the query's sort. For example, times 300, 100 and 200 come out as
        // 300, 200, 100.
        Collections.sort(videos, (a, b) -> Long.compare(b.getModifyMills(), a.getModifyMills()));
        // publishVideos touches views and the cache, so it is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> publishVideos(videos));
    }

    private void publishVideos(List<PickPhotoItemBean> videos) {
        PickPhotosBean all = new PickPhotosBean();
        all.setId(0);
        all.setName(getString(R.string.video_top_bar_all_title));
        all.setPcursor("no_more");
        all.setList(videos);
        PickNavBean navBean = new PickNavBean();
        List<PickNavItemBean> items = new ArrayList<>();
        items.add(PickNavItemBean.parse(all));
        navBean.setList(items);
        navBean.setDefaultPhotos(all);
        // The navigation data is stored before either event is published.
        CacheStorage.put("CACHE_PICK_VIDEO_NAVIGATION_DATA", navBean);
        mView.mView.setVisibility(android.view.View.GONE);
        EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE",
                new NavLoadDoneEvent(navBean, PickBottomBarViewProxy.PickBottomTab.VIDEO));
        EventPublish.publish("EVENT_VIDEOS_LOAD_DONE", videos);
    }
}
