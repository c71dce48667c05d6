/*
 * Gson-mapped reply to a delete request, listing the IDs of the comments the server removed.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class DeleteResponseBean extends BizBaseBean {

    /**
     * Starts empty, so a reply without this key still yields a non-null list.
     */
    @SerializedName("deletedCommentIds")
    private List<String> deletedCommentIds = new ArrayList<>();

    public List<String> getDeletedCommentIds() {
        return deletedCommentIds;
    }
}
