/* Checks on a feed: whether it has a photo with an id and an author, and whether it is a video. */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.util;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public final class FeedUtils {
    public static boolean isValid(Feed feed) {
        return feed != null && feed.getPhoto() != null && feed.getPhoto().photoId != null && feed.getUser() != null;
    }

    public static boolean isVideo(Feed feed) {
        return feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal();
    }
}
