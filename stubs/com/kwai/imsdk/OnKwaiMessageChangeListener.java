/* Stand-in of the IM SDK's message listener (its messaging server cannot be had), written from the
 * app's use of it: messages added (ImManager.CHANGE_ADD) or changed, on the main thread. */
package com.kwai.imsdk;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public interface OnKwaiMessageChangeListener {
    void onKwaiMessageChanged(int changeType, List<KwaiMsg> messages);
}
