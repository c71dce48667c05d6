/*
 * Model of one pickable item, read by Gson from the library or built from a local album file by
 * parse. The selection state is kept on the item but is never read from or written to JSON.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;

/**
 * One pickable photo or video: a local path or a library URL, with its selection state.
 */
@Keep
public class PickPhotoItemBean {
    @SerializedName("id")
    private long mId;
    @SerializedName("url")
    private String mImagePath;
    @SerializedName("size")
    private long mSize;
    /** Video length in ms. */
    @SerializedName("duration")
    private long mDuration;
    @SerializedName("modifyMills")
    private long mModifyMills;
    /**
     * transient keeps Gson from reading or writing the selection, so it lives only in memory.
     */
    private transient SelectItemView.STATE mState = SelectItemView.STATE.UNSELECTED;

    public static PickPhotoItemBean parse(PickAlbumItemBean album) {
        PickPhotoItemBean bean = new PickPhotoItemBean();
        // The same path always gives the same id, but two different paths can share a hash.
        bean.mId = album.path.hashCode();
        bean.mImagePath = album.path;
        bean.mSize = album.size;
        // Turns MediaStore seconds into milliseconds: 1500 becomes 1500000. parse sets no
        // duration, so it stays 0.
        bean.mModifyMills = album.time * 1000;
        return bean;
    }

    public long getId() {
        return mId;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public long getSize() {
        return mSize;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getModifyMills() {
        return mModifyMills;
    }

    public SelectItemView.STATE getState() {
        // A null from setState(null) is read back as UNSELECTED, so callers never get null.
        return mState == null ? SelectItemView.STATE.UNSELECTED : mState;
    }

    public void setState(SelectItemView.STATE state) {
        mState = state;
    }
}
