/*
 * Gson bean for one sticker. id and url are read from the JSON keys of the same names, and there
 * are no setters.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean;

import com.google.gson.annotations.SerializedName;

/** One GIF sticker of a list. */
public class Giphy {
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
