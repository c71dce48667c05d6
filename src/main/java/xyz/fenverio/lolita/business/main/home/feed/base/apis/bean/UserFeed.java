/*
 * A recommended user of the follow tab with up to three of their works. Equal by user; clone is
 * deep.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UserFeed implements Cloneable, KwaiDiffUtil.ContentComparable<UserFeed> {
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

    /** Same user with everything shown about the row unchanged. */
    @Override
    public boolean contentEquals(UserFeed other) {
        Gson gson = new Gson();
        return equals(other) && gson.toJson(this).equals(gson.toJson(other));
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
