/*
 * The reply of the IM user calls: the users, and for the recommendation the next page's cursor.
 */
package xyz.fenverio.lolita.business.main.im.api.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class ImUserListBean extends BizBaseBean {
    @SerializedName("users")
    private List<ImUserBean> users = new ArrayList<>();
    @SerializedName("pcursor")
    private String pcursor;

    public List<ImUserBean> getImUserBeanList() {
        return users != null ? users : new ArrayList<>();
    }

    public String getPcursor() {
        return pcursor;
    }
}
