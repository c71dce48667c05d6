/*
 * The author of a work: id, name, avatar address and whether the signed-in user follows them.
 * Two users are equal when their ids are.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class User {
    @SerializedName("user_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("head")
    private String head;
    @SerializedName("following")
    private boolean following;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
