/* Stand-in of the IM SDK's conversation listener (its messaging server cannot be had), written from
 * its callers: a conversation changed (new message, read), or the list changed (one added or
 * deleted). Called on the main thread. */
package com.kwai.imsdk;

public interface OnConversationChangeListener {
    void onConversationChanged();

    void onConversationListChanged();
}
