package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One navigator entry: a folder or category with its photo count and cover.
 */
@Keep
public class PickNavItemBean {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("count")
    private int mCount;
    @SerializedName("coverUrl")
    private String mCoverUrl;

    public static PickNavItemBean parse(String name, int id, int count, String coverUrl) {
        PickNavItemBean bean = new PickNavItemBean();
        bean.mName = name;
        bean.mId = id;
        bean.mCount = count;
        bean.mCoverUrl = coverUrl;
        return bean;
    }

    /** The entry of a photo list: its id and name, its size and first image as the cover. */
    public static PickNavItemBean parse(PickPhotosBean photos) {
        int count = photos.getList() == null ? 0 : photos.getList().size();
        return parse(photos.getName(), photos.getId(), count,
                count == 0 ? null : photos.getList().get(0).getImagePath());
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }
}
