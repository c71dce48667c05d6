package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A page of fonts; pcursor is "no_more" on the last page. */
public class FontListBean {
    @SerializedName("fonts")
    public List<FontBean> fonts = new ArrayList<>();
    @SerializedName("pcursor")
    public String pcursor;
}
