/*
 * Reads the message id of an IM push, "prm<sender>_<me>_<time>", for the single chat route.
 */
package xyz.fenverio.lolita.business.main.im.helper;

public final class ImPushMessageHelper {
    private ImPushMessageHelper() {}

    /** The sender's user id, null when the id is not an IM push id. */
    public static String getFromUserId(String messageId) {
        return ImPushHelper.parseTargetId(messageId);
    }
}
