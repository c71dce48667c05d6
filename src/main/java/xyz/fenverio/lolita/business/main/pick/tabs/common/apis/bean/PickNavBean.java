/*
 * Gson model of the navigator reply: the entries and the page of photos shown before an entry is
 * picked. Either field is null when the JSON lacks it, and the setters let code build one by hand.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * A tab's navigation: its items and the photos shown before any item is picked.
 */
@Keep
public class PickNavBean extends BizBaseBean {
    @SerializedName("list")
    private List<PickNavItemBean> mList;
    @SerializedName("defaultPhotos")
    private PickPhotosBean mDefaultPhotos;

    /**
     * May return null, so callers check before reading it.
     */
    public List<PickNavItemBean> getList() {
        return mList;
    }

    public void setList(List<PickNavItemBean> list) {
        mList = list;
    }

    public PickPhotosBean getDefaultPhotos() {
        return mDefaultPhotos;
    }

    public void setDefaultPhotos(PickPhotosBean defaultPhotos) {
        mDefaultPhotos = defaultPhotos;
    }
}
