/*
 * Gson-mapped reply of the photo-list request. It carries the paging cursor, the list-level llsid
 * and type, a host name, and the feeds. clone gives an independent copy through a JSON round-trip.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class WorkListBean extends BizBaseBean implements Cloneable{
    /**
     * 游标
     */
    @SerializedName("pcursor")
    private String pcursor;

    /**
     * llsid，反序列化时写入各作品的passBack
     */
    @SerializedName("llsid") private String llsid;

    /**
     * 主机名
     */
    @SerializedName("host-name")
    private String hostName;

    /**
     * 类型，反序列化时写入各作品的passBack
     */
    @SerializedName("type") private int type;

    /**
     * 视频列表
     */
    @SerializedName("photos")
    private List<Feed> feeds = new ArrayList<>();

    /**
     * 返回下次调用的cursor
     *
     * @return 下次调用的cursor
     */
    public String getPcursor() {
        return pcursor;
    }

    public String getLlsid() {
        return llsid;
    }

    public String getHostName() {
        return hostName;
    }

    public int getType() {
        return type;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> workResps) {
        this.feeds = workResps;
    }

    @Override
    public WorkListBean clone() {
        // Serializing to JSON and parsing it back creates a new bean and a new list, so editing
        // the copy's feeds list leaves the original untouched. Anything Gson does not serialize
        // does not survive into the copy.
        String json = new Gson().toJson(this);
        return new Gson().fromJson(json, this.getClass());
    }
}
