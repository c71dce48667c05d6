/*
 * One tab of the sticker panel: its keywords select the stickers it shows.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class StickerTab {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("keywords")
    private List<String> keywords;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
