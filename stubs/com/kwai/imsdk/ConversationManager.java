/* Stand-in of the IM SDK's ConversationManager (its messaging server cannot be had), written from
 * its callers: deletes a conversation of the session user through ImManager. */
package com.kwai.imsdk;

public final class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    public void deleteConversation(Conversation conversation) {
        ImManager.getInstance().deleteConversation(conversation.conversationId);
    }
}
