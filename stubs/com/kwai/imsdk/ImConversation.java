/* Stand-in of the IM SDK's conversation as the client lists it (its messaging server cannot be
 * had), written from its callers: the other user (target), the unread count and the last message. */
package com.kwai.imsdk;

import com.kwai.imsdk.msg.KwaiMsg;

public class ImConversation extends Conversation {
    public String target;
    public int unreadCount;
    public KwaiMsg lastMessage;

    ImConversation(String target) {
        this.target = target;
        this.targetId = target;
        this.conversationId = target;
    }

    ImConversation copy() {
        ImConversation c = new ImConversation(target);
        c.unreadCount = unreadCount;
        c.lastMessage = lastMessage;
        return c;
    }
}
