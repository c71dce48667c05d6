/*
 * Gson fills id, imgUrl and url from the list reply. The transient fields are client-side state
 * that Gson neither reads nor writes. The list presenters update download status and selection as
 * fonts are stored and applied.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import com.google.gson.annotations.SerializedName;

/** A font of the font list: its preview image and file, and its state in the list. */
public class FontBean {
    /**
     * The names are used as they stand in the code.
     */
    public enum DownloadStatus { NoDownload, downloading, Downloaded }

    @SerializedName("id")
    private String id;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("url")
    private String url;
    private transient boolean isDefault;
    private transient boolean selected;
    /**
     * Every parsed font starts as NoDownload. A file found on disk later lifts it to Downloaded.
     */
    private transient DownloadStatus downloadStatus = DownloadStatus.NoDownload;

    /** The default font, which needs no download; its id is "-1". */
    public static FontBean defaultFont() {
        FontBean bean = new FontBean();
        // Only this bean carries "-1". It is also the id used as the selection when the edit text
        // has no font tag.
        bean.id = "-1";
        bean.isDefault = true;
        // Marked Downloaded so a tap applies it directly, with no url to fetch.
        bean.downloadStatus = DownloadStatus.Downloaded;
        return bean;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
