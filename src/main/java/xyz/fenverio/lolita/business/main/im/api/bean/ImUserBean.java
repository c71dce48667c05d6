/*
 * One user as the IM screen shows it: id (target), name and heads. Kept as JSON in the
 * "im_user_info_cache" store.
 */
package xyz.fenverio.lolita.business.main.im.api.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

@Keep
public class ImUserBean {
    @SerializedName("user_id")
    private String target;
    @SerializedName("name")
    private String name;
    @SerializedName("headurls")
    private List<AvatarBean> head = new ArrayList<>();

    public String getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }

    public List<AvatarBean> getHead() {
        return head != null ? head : new ArrayList<>();
    }
}
