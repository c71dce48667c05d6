/* Stand-in of the IM SDK's conversation key (its messaging server cannot be had), written from its
 * callers: which conversation, and the user on its other side. */
package com.kwai.imsdk;

public class Conversation {
    public String conversationId;
    public String targetId;
}
