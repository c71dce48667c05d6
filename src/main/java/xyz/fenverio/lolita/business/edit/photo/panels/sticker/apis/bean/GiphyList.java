/*
 * Gson bean for one page of stickers, read from the "stickers" key.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A page of stickers. */
public class GiphyList {
    @SerializedName("stickers")
    private List<Giphy> stickers = new ArrayList<>();

    /**
     * Returns the live list, not a copy. It starts out empty.
     */
    public List<Giphy> getStickerLists() {
        return stickers;
    }
}
