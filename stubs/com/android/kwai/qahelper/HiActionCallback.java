/* Stand-in of com.android.kwai.qahelper.HiActionCallback (QA helper library, not served), written
 * from its callers: the app's handler of the QA floating button's "Hi" action. */
package com.android.kwai.qahelper;

public interface HiActionCallback {
    void handleHiAction();
}
