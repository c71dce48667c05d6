/*
 * Holds the server's reply to adding a comment: the new comment's ID, its content and prefix, and
 * its timestamp. Gson reads them from the JSON keys named in the annotations, and read-only
 * getters expose them.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class AddResponseBean extends BizBaseBean {

    @SerializedName("comment_id")
    private String commentId;

    /**
     * 评论内容
     */
    @SerializedName("content")
    private String content;

    /**
     * 评论时间戳
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * 评论内容前缀
     */
    @SerializedName("contentPrefix")
    private String contentPrefix;


    public String getContent() {
        return content;
    }
    public String getCommentId() {
        return commentId;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getContentPrefix() {
        return contentPrefix;
    }
}
