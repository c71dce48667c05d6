/*
 * Gson-mapped page of comments on a photo: a total count, kept as a string, the comments
 * themselves, and the pcursor for the next page. The comments list starts empty, so a reply
 * without a comments key still gives a non-null list. Each Comment has two notions of sameness:
 * equals and hashCode treat two objects as the same comment when their commentId matches.
 * contentEquals tells whether anything shown about that comment has changed.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class CommentsBean extends BizBaseBean {
    /**
     * 评论总数
     */
    @SerializedName("commentCount")
    private String commentCount;

    /**
     * 评论
     */
    @SerializedName("comments")
    private List<Comment> comments = new ArrayList<>();

    /**
     * 游标
     */
    @SerializedName("pcursor")
    private String pcursor;

    public List<Comment> getComments() {
        return comments;
    }
    public String getPcursor() {
        return pcursor;
    }
    public String getCommentCount() {
        return commentCount;
    }

    /**
     * One comment as sent by the server, with public fields filled by Gson. The natural order is
     * by timestamp, identity is by commentId, and content equality covers the displayed fields.
     */
    public static final class Comment implements KwaiDiffUtil.ContentComparable,
            Comparable {

        /**
         * 评论 ID
         */
        @SerializedName("comment_id")
        public String commentId;

        /**
         * 发评论的人的 ID。
         */
        @SerializedName("author_id")
        public String authorId;

        /**
         * 评论作者的性别
         */
        @SerializedName("author_gender")
        public String authorGender;

        /**
         * 发评论的用户昵称
         */
        @SerializedName("author_name")
        public String authorName;

        /**
         * 点赞总数
         */
        @SerializedName("like_count")
        public int likeCount;

        /**
         * 评论内容
         */
        @SerializedName("content")
        public String content;

        /**
         * 是否点过赞
         */
        @SerializedName("is_liked")
        public boolean isLiked;

        /**
         * 评论时间戳
         */
        @SerializedName("timestamp")
        public long timestamp;

        /**
         * 发评论的用户头像 url
         */
        @SerializedName("headurls")
        public List<AvatarBean> headUrls = new ArrayList<>();


        /**
         * 评论类型
         */
        @SerializedName("type")
        public int type;

        /**
         * 发表评论的user id
         */
        @SerializedName("user_id")
        public String userId;

        /**
         * 作品id
         */
        @SerializedName("photo_id")
        public String photoId;

        /**
         * 评论内容前缀
         */
        @SerializedName("contentPrefix")
        public String contentPrefix;

        @Override
        public final int compareTo(Object o) {
            Comment comment = (Comment) o;
            // Orders comments oldest first: a comment with timestamp 100 compared to one with 200
            // gives a negative result. The argument must be a Comment, or the cast throws
            // ClassCastException.
            return Long.compare(timestamp, comment.timestamp);
        }

        @Override
        public final boolean contentEquals(Object o) {
            Comment comment = (Comment) o;
            if (this == comment) {
                return true;
            }
            if (comment == null || getClass() != comment.getClass()) {
                return false;
            }
            // Covers the text, prefix, author name and ID, like state and count, type and
            // timestamp. Differences only in headUrls, userId, photoId or authorGender still count
            // as equal content. For example, a like that raises likeCount from 3 to 4 makes this
            // false.
            return timestamp == comment.timestamp
                    && type == comment.type
                    && isLiked == comment.isLiked
                    && likeCount == comment.likeCount
                    && Objects.equals(content, comment.content)
                    && Objects.equals(contentPrefix, comment.contentPrefix)
                    && Objects.equals(authorName, comment.authorName)
                    && Objects.equals(authorId, comment.authorId)
                    && Objects.equals(commentId, comment.commentId);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Comment other = (Comment) o;
            // Only commentId decides equality, so the same comment with a new like count is still
            // equal to its older copy.
            return Objects.equals(commentId, other.commentId);
        }

        @Override
        public final int hashCode() {
            // Hashes the same single field that equals compares, keeping equal comments in the
            // same hash bucket.
            return Objects.hash(commentId);
        }

    }
}
