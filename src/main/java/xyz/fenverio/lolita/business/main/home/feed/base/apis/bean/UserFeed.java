/*
 * A recommended user of the follow tab with up to three of their works. Equal by user; clone is
 * deep.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UserFeed implements Cloneable {
    @SerializedName("user")
    private User user;
    @SerializedName("feeds")
    private List<Feed> feeds = new ArrayList<>();

    public User getUser() {
        return user;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    @Override
    public UserFeed clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), UserFeed.class);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserFeed && user != null && user.equals(((UserFeed) o).user);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
