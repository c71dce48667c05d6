/*
 * One work of the feeds as the server sends it: the photo (image, GIF or video), its author, its
 * counts, its hot comments and the pass-back the server wants echoed in logs. Two feeds are equal
 * when their photo ids are.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;

/**
 * Equality and hashing use only the photo id, while contentEquals compares the full JSON, so a
 * feed can be the same item with changed content.
 */
@Keep
public class Feed implements Cloneable, KwaiDiffUtil.ContentComparable<Feed> {
    @SerializedName("photo")
    private Photo photo;
    @SerializedName("user")
    private User user;
    @SerializedName("count")
    private Count count;
    @SerializedName("comments")
    private List<CommentsBean.Comment> comments;
    @SerializedName("passBack")
    private PassBack passBack;
    @SerializedName("downloadForbidden")
    private boolean downloadForbidden;
    /**
     * Gson skips transient fields, so toString, clone and contentEquals ignore this flag, and a
     * clone always starts with delete false.
     */
    private transient boolean delete;

    public Photo getPhoto() {
        return photo;
    }

    public User getUser() {
        return user;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public List<CommentsBean.Comment> getComments() {
        return comments;
    }

    public void setComments(List<CommentsBean.Comment> comments) {
        this.comments = comments;
    }

    public boolean hasPassBack() {
        return passBack != null;
    }

    public PassBack getPassBack() {
        return passBack;
    }

    public boolean isDownloadForbidden() {
        return downloadForbidden;
    }

    public void setDownloadForbidden(boolean downloadForbidden) {
        this.downloadForbidden = downloadForbidden;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    @Override
    public Feed clone() {
        // This makes a deep copy through a JSON round trip, so lists, counts and the author are
        // new objects that can be edited without touching the original.
        return new Gson().fromJson(toString(), Feed.class);
    }

    @Override
    public String toString() {
        // Every non-transient field is written, nested objects included; clone and contentEquals
        // depend on this full output.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        // A feed with no photo or no photo id equals no feed at all.
        return o instanceof Feed && photo != null && ((Feed) o).photo != null
                && photo.photoId != null && photo.photoId.equals(((Feed) o).photo.photoId);
    }

    /** Same work with everything shown about it unchanged. */
    @Override
    public boolean contentEquals(Feed other) {
        // For example, two feeds with photo id "p1" and like counts 3 and 4 pass equals, but their
        // JSON differs, so this returns false.
        return equals(other) && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        // This agrees with equals: feeds with the same photo id hash alike, and a feed with no id
        // hashes to 0.
        return photo == null || photo.photoId == null ? 0 : photo.photoId.hashCode();
    }

    @Keep
    public static class Photo {
        /** The wire value of type is the ordinal. */
        public enum Type {
            /**
             * The ordinals are IMAGE 0, GIF 1 and VIDEO 2; FeedUtils.isVideo compares type with
             * VIDEO.ordinal(), so reordering these changes what a wire value means.
             */
            IMAGE, GIF, VIDEO
        }

        @SerializedName("photo_id")
        public String photoId;
        @SerializedName("type")
        public int type;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        /** Video length in milliseconds, as text. */
        @SerializedName("duration")
        public String duration;
        /**
         * IFeedService.postLike takes this state from before the tap as its cancel flag.
         */
        @SerializedName("liked")
        public boolean liked;
        @SerializedName("caption")
        public String caption;
        @SerializedName("cover_url")
        public String coverUrl;
        /** The media file: the image, the GIF or the video. */
        @SerializedName("url")
        public String url;
    }

    @Keep
    public static class Count {
        /**
         * These counts can be changed together by replacing the whole object through
         * Feed.setCount.
         */
        @SerializedName("like_count")
        public int likeCount;
        @SerializedName("comment_count")
        public int commentCount;
        @SerializedName("share_count")
        public int shareCount;
    }

    /**
     * A feed has a pass-back only when the server sent this object; hasPassBack checks for null.
     */
    @Keep
    public static class PassBack {
        @SerializedName("llsid")
        public String llsid;
        @SerializedName("exp_tag")
        public String expTag;
        /**
         * This is the pass-back's own type, separate from Photo.type.
         */
        @SerializedName("type")
        public int type;
    }
}
