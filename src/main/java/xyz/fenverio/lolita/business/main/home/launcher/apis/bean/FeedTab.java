/*
 * One tab of the home feed (for example hot and follow).
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FeedTab {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
