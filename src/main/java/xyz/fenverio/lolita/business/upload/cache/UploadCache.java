/*
 * Keeps a list of freshly uploaded video feeds as one Gson JSON array under
 * "upload_success_cache_data" in the "upload_data" store, newest first. Every method parses the
 * whole array, treats absent or unreadable data as no cache, and writes the full list back after a
 * change. cacheUploadSuccess adds entries, and mergeCachedUploads prunes the store and puts the
 * current user's entries in front of a fetched list.
 */
package xyz.fenverio.lolita.business.upload.cache;

import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.util.FeedUtils;
import xyz.fenverio.lolita.business.upload.service.UploadParams;
import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;

/**
 * 用于缓存上传成功的数据
 */

public final class UploadCache {
    public static void cacheUploadSuccess(UploadBean uploadBean, UploadParams uploadParams) {
        if (uploadBean == null) {
            return;
        }
        Feed feed = uploadBean.getData();
        if (feed == null) {
            return;
        }
        //刚刚上传成功的，不允许下载
        feed.setDownloadForbidden(true);

        Feed.Photo feedPhoto = feed.getPhoto();
        //兼容
        if (feedPhoto == null || TextUtils.isEmpty(feedPhoto.url)) {
            return;
        }

        if (!FeedUtils.isValid(feed)) {
            return;
        }

        // Only video feeds get past here; image feeds are never cached.
        if (!FeedUtils.isVideo(feed)) {
            return;
        }

        //宽高和时长信息缓存
        feedPhoto.width = uploadParams.width;
        feedPhoto.height = uploadParams.height;
        // The duration is multiplied by 1000, truncated toward zero and stored as a string:
        // 12.3456 becomes 12345.6 and then "12345".
        double duration = uploadParams.duration * 1000.0;
        feedPhoto.duration = String.valueOf(Double.valueOf(duration).intValue());

        StorageManager storageManager = StorageManager.getInstance("upload_data");
        String data = storageManager
                .getString("upload_success_cache_data");
        List<Feed> cacheList = null;
        // Gson returns null for absent input and the empty catch swallows malformed JSON, so both
        // cases start a new empty list and any old stored contents are replaced.
        try {
            cacheList = new Gson().fromJson(
                    data
                    , new TypeToken<List<Feed>>() {}.getType()
            );
        } catch (Exception e) {
        }
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        //为了按照时间顺序
        cacheList.add(0, feed);

        storageManager.putString("upload_success_cache_data",
                new Gson().toJson(cacheList));
    }

    /**
     * 在获取了个人数据后，强行插入已经缓存的数据
     *
     * @param feeds 之前的数据
     */
    public static void mergeCachedUploads(List<Feed> feeds) {
        StorageManager storageManager = StorageManager.getInstance("upload_data");
        String data = storageManager
                .getString("upload_success_cache_data");
        List<Feed> cacheList = null;
        try {
            cacheList = new Gson().fromJson(
                    data
                    , new TypeToken<List<Feed>>() {}.getType()
            );
        } catch (Exception e) {
        }
        // No stored cache or no logged-in user id leaves both the store and feeds unchanged.
        if (cacheList == null) {
            return;
        }
        String userId = LoginHelper.LoginManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        try {
            //遍历所有的数据
            Feed feed;
            Iterator<Feed> it = cacheList.iterator();
            // Keeps only entries owned by the current user that feeds does not already contain (by
            // Feed.equals); all others, including other users' uploads, are removed. Example:
            // cache [A(u1), B(u2), C(u1)], user u1, feeds holding C leaves cache [A].
            while (it.hasNext()) {
                feed = it.next();
                if (feed != null
                        && feed.getUser() != null
                        && userId.equals(feed.getUser().getId())) {
                    //找到了userid是当前需要抓取的ID的item
                    //检查是否已经加载到外部了
                    //加载到了，那么去除
                    if (feeds.contains(feed)) {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } catch (Exception e) {
        }
        // The pruned list is saved even if the loop threw partway, so removed entries are gone
        // from storage; the survivors are then put at the front of feeds in cache order.
        storageManager
                .putString("upload_success_cache_data",
                        new Gson().toJson(cacheList));
        //把cachedList塞到feed的前面
        feeds.addAll(0, cacheList);
    }

    /**
     * 删除加入缓存的Feed
     *
     * @param feed 删除的feed
     * @return result 是否删除成功
     */
    public static boolean removeCachedUpload(Feed feed) {
        StorageManager storageManager = StorageManager.getInstance("upload_data");
        String data = storageManager
                .getString("upload_success_cache_data");
        List<Feed> cacheList = null;
        try {
            cacheList = new Gson().fromJson(
                    data
                    , new TypeToken<List<Feed>>() {}.getType()
            );
        } catch (Exception e) {
        }
        if (cacheList == null) {
            return false;
        }
        // List.remove matches by Feed.equals and drops only the first match; storage is rewritten
        // only when something was removed.
        if (cacheList.remove(feed)) {
            storageManager.putString("upload_success_cache_data",
                    new Gson().toJson(cacheList));
            return true;
        }
        return false;
    }


    /**
     * 获取已缓存的上传数据的数量
     *
     * @return 已缓存的上传数据的数量
     */
    public static int getCachedUploadCount() {
        StorageManager storageManager = StorageManager.getInstance("upload_data");
        String data = storageManager
                .getString("upload_success_cache_data");
        List<Feed> cacheList = null;
        try {
            cacheList = new Gson().fromJson(
                    data
                    , new TypeToken<List<Feed>>() {}.getType()
            );
        } catch (Exception e) {
        }
        // Counts every cached entry whatever its owner; absent or unparsable data counts as 0.
        return cacheList == null ? 0 : cacheList.size();
    }
}
