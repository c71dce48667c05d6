/*
 * One row of the conversation list: the SDK's conversation with the other user's name and head
 * (filled from the user cache), the unread count and the last message's text and time.
 */
package xyz.fenverio.lolita.business.main.im.model;

import com.kwai.imsdk.Conversation;
import com.kwai.imsdk.ImConversation;

public class ImConversationItem extends Conversation {
    public String target;
    public String name;
    public String avatar;
    public int unreadCount;
    public String lastText;
    public long lastTime;

    public ImConversationItem(ImConversation conversation) {
        conversationId = conversation.conversationId;
        targetId = conversation.targetId;
        target = conversation.target;
        unreadCount = conversation.unreadCount;
        if (conversation.lastMessage != null) {
            lastText = conversation.lastMessage.getText();
            lastTime = conversation.lastMessage.getSentTime();
        }
    }
}
