/*
 * Loads the device's JPEG and PNG images from MediaStore and groups them by parent folder.
 * onCreate runs loadAlbums on TaskExecutor, and publishAlbums then builds the navigation data: a
 * synthetic all-photos entry with id 0, plus one entry per folder numbered from 1. It caches the
 * navigation, publishes it, and publishes the merged photo list. Later, when a navigation item is
 * selected, the listener looks up that id and republishes the folder's list on the same event that
 * AlbumRecyclerPresenter listens to. The listener is registered only while the tab is shown.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.presenter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.concurrent.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickAlbumItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

/**
 * 本地相册Fragment装载的Presenter
 */
@SuppressWarnings("ConstantConditions")
public class AlbumLoadingPresenter extends BasePresenter<AlbumLoadingViewProxy> {

    /**
     * Maps a navigation id to its photo list, where 0 holds all photos. publishAlbums rewrites it
     * from the background task, and the nav listener reads it when an event arrives.
     */
    private volatile SparseArray<List<PickPhotoItemBean>> mItemBeanSparseArray = new SparseArray<>();

    public AlbumLoadingPresenter(AlbumLoadingViewProxy view) {
        super(view);
    }

    private UnConsumedEventListener<PickNavItemBean> mOnNavSelectItemListener = new UnConsumedEventListener<PickNavItemBean>() {
        @Override
        public void onUnconsumedEvent(String key, PickNavItemBean value) {
            int id = value.getId();
            // Looks the id up in a shallow copy. The lists are the same objects as in the map, so
            // the published beans are the ones already shown. An unknown id, or a selection made
            // before loading finishes, publishes nothing.
            List<PickPhotoItemBean> photoItemBeanList = mItemBeanSparseArray.clone().get(id);
            if (photoItemBeanList != null) {
                EventPublish.publish("EVENT_ALBUM_PHOTOS_LOAD_DONE", photoItemBeanList);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
        // Loading runs off the calling thread; publishAlbums runs back on the main thread.
        TaskExecutor.execute(this::loadAlbums);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Unregistering while hidden means navigation selections made for another tab are not
        // answered here.
        if (isHidden) {
            EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
        } else {
            EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
        }
    }
    private void loadAlbums() {
        HashMap<String, List<PickAlbumItemBean>> data = new HashMap<>();
        // The outer finally always runs publishAlbums with whatever was grouped. After a failure
        // or with no images, that is just the all-photos entry with an empty list.
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContext().getContentResolver();
            String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME
            };
            String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            String[] selectionArgs = new String[] { "image/jpeg", "image/png" };
            // Rows come newest first, so each folder list is already newest first and its first
            // item is the newest image.
            String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";

            // The query can return null, in which case nothing is grouped.
            Cursor cursor = contentResolver.query(imageUri, projection, selection, selectionArgs, orderBy);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // 获取图片的路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // 获取图片的大小
                        int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        // 获取图片的名称
                        String displayName = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        long modifyTime = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                        if (path == null || new File(path).getParentFile() == null) {
                            continue;
                        }
                        File file = new File(path);
                        String folderPath = file.getParentFile().getAbsolutePath();
                        // Skips rows with zero width, height or size, and files that no longer
                        // exist on disk.
                        if (width == 0 || height == 0 || size == 0 || !file.exists()) {
                            continue;
                        }
                        List<PickAlbumItemBean> albumList;
                        // Groups by the folder's absolute path in a HashMap, so the order of
                        // folders is not defined.
                        if (data.containsKey(folderPath)) {
                            albumList = data.get(folderPath);
                            PickAlbumItemBean item = new PickAlbumItemBean(path, size, displayName, width, height,
                                    modifyTime);
                            albumList.add(item);

                        } else {
                            albumList = new ArrayList<>();
                            PickAlbumItemBean item = new PickAlbumItemBean(path, size, displayName, width, height,
                                    modifyTime);
                            albumList.add(item);
                            data.put(folderPath, albumList);
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop but keeps the rows grouped so far, and the
                    // finally still closes the cursor.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } finally {
            new Handler(Looper.getMainLooper()).post(() -> publishAlbums(data));
        }
    }

    /**
     * 发布相册信息更新的广播
     * @param data 相册数据
     */
    private void publishAlbums(final HashMap<String, List<PickAlbumItemBean>> data) {
        // Cleared before rebuilding, so ids from an earlier load don't survive.
        mItemBeanSparseArray.clear();
        Set<String> keys = data.keySet();

        // The all-photos entry always has id 0 and is marked as having no further page.
        PickPhotosBean defaultPhotos = new PickPhotosBean();
        defaultPhotos.setId(0);
        defaultPhotos.setName(getString(R.string.album_top_bar_all_title));
        defaultPhotos.setPcursor("no_more");

        List<PickNavItemBean> navItemBeans = new ArrayList<>();

        List<PickPhotoItemBean> photosList = new ArrayList<>();
        defaultPhotos.setList(photosList);
        // photosList is stored under id 0 while still empty; it is the same list that is filled
        // and sorted below.
        mItemBeanSparseArray.put(defaultPhotos.getId(), photosList);
        // Folder ids start at 1 and follow the map's iteration order.
        int id = 1;
        for (String key : keys) {
            List<PickAlbumItemBean> pickAlbumItemBeans = data.get(key);
            if (pickAlbumItemBeans.isEmpty()) {
                continue;
            }

            File file = new File(key);
            // The cover is the folder's first item, which is its newest image.
            String coverUrl = pickAlbumItemBeans.get(0).path;
            // The entry is named after the folder's last path segment and carries the folder's
            // photo count.
            PickNavItemBean navItemBean = PickNavItemBean.parse(file.getName(), id++, pickAlbumItemBeans.size(),
                    coverUrl);
            navItemBeans.add(navItemBean);

            List<PickPhotoItemBean> itemBeanList = new ArrayList<>();
            for (PickAlbumItemBean albumItemBean : pickAlbumItemBeans) {
                PickPhotoItemBean photoItemBean = PickPhotoItemBean.parse(albumItemBean);
                itemBeanList.add(photoItemBean);
            }
            // The merged list holds the same bean objects as the folder list, so a state change on
            // one shows in the other.
            photosList.addAll(itemBeanList);
            mItemBeanSparseArray.put(navItemBean.getId(), itemBeanList);
        }
        // Folders are appended in map order, so the merged list needs sorting. For example, folder
        // A with times 5 and 1 plus folder B with time 3 gives 5, 3, 1.
        Collections.sort(photosList, AlbumLoadingPresenter::compareByModifyTime);

        PickNavBean navBean = new PickNavBean();
        navBean.setList(navItemBeans);
        navBean.setDefaultPhotos(defaultPhotos);
        // Puts the all-photos entry first, ahead of every folder.
        navItemBeans.add(0, PickNavItemBean.parse(defaultPhotos));
        NavLoadDoneEvent navLoadDoneEvent = new NavLoadDoneEvent(navBean, PickBottomBarViewProxy.PickBottomTab.ALBUM);
        CacheStorage.getInstance();
        CacheStorage.put("CACHE_PICK_ALBUM_NAVIGATION_DATA", navBean);

        mView.setProgressVisible(false);
        // The navigation event goes out before the merged photo list.
        EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE", navLoadDoneEvent);
        EventPublish.publish("EVENT_ALBUM_PHOTOS_LOAD_DONE", photosList);
    }

    private static int compareByModifyTime(final PickPhotoItemBean o1, final PickPhotoItemBean o2) {
        // Arguments are swapped so that larger modify times sort first.
        return Long.compare(o2.getModifyMills(), o1.getModifyMills());
    }
}
