package xyz.fenverio.lolita.framework.data;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

/**
 * Image and media addresses as the views load them.
 */
public final class ImageUrls {

    /** The address as a Uri; Uri.EMPTY for none. */
    public static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? Uri.EMPTY : Uri.parse(url);
    }

    /** The first non-empty avatar address, "" when there is none. */
    public static String getHeadUrl(List<AvatarBean> heads) {
        if (heads != null) {
            for (AvatarBean head : heads) {
                if (head != null && !TextUtils.isEmpty(head.url)) {
                    return head.url;
                }
            }
        }
        return "";
    }

    /** The work's media file (image, GIF or video) to download or share. */
    public static String getDownloadUrl(Feed feed) {
        return feed.getPhoto().url;
    }

    /** The first avatar address as a Uri. */
    public static Uri avatarUri(List<AvatarBean> heads) {
        return toUri(getHeadUrl(heads));
    }
}
