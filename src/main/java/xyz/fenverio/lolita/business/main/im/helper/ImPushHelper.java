/*
 * Reads the ids of IM pushes, "prm<sender>_<me>_<time>": the sender they came from, and one
 * notification id per sender, so a newer message from the same user replaces the older one.
 */
package xyz.fenverio.lolita.business.main.im.helper;

import android.text.TextUtils;

public final class ImPushHelper {
    private ImPushHelper() {}

    /** The sender of a "prm" push id, null for any other id. */
    public static String parseTargetId(String pushId) {
        if (pushId == null || !pushId.startsWith("prm")) {
            return null;
        }
        String[] parts = pushId.substring(3).split("_");
        return TextUtils.isEmpty(parts[0]) ? null : parts[0];
    }

    public static int getNotificationId(String targetId) {
        return ("prm" + targetId).hashCode();
    }
}
