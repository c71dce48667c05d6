/*
 * Gson model of one page of an entry's photos: the entry's id and name, the next cursor and the
 * page's items. Fields absent from the JSON stay null or 0, and the setters let code build a page
 * by hand.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * One page of a navigator entry's photos; pcursor "no_more" ends the paging.
 */
@Keep
public class PickPhotosBean extends BizBaseBean {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("pcursor")
    private String mPcursor;
    @SerializedName("list")
    private List<PickPhotoItemBean> mList;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Cursor for the next request; "no_more" means the last page has been loaded.
     */
    public String getPcursor() {
        return mPcursor;
    }

    public void setPcursor(String pcursor) {
        mPcursor = pcursor;
    }

    /**
     * Null when the JSON has no "list", so readers check it before taking its size.
     */
    public List<PickPhotoItemBean> getList() {
        return mList;
    }

    public void setList(List<PickPhotoItemBean> list) {
        mList = list;
    }
}
