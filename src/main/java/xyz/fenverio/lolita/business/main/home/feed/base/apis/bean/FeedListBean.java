/*
 * A page of feeds as the feed calls answer it: the works list of WorkListBean (cursor, llsid,
 * type, feeds) and, for the follow tab, the recommended users with up to three of their works.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;

@Keep
public class FeedListBean extends WorkListBean {
    @SerializedName("users")
    private List<UserFeed> userFeeds = new ArrayList<>();

    public List<UserFeed> getUserFeeds() {
        return userFeeds;
    }
}
