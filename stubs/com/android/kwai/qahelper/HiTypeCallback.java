/* Stand-in of com.android.kwai.qahelper.HiTypeCallback (QA helper library, not served), written
 * from its callers: the app's picker of what the "Hi" action does (a long press on the button). */
package com.android.kwai.qahelper;

public interface HiTypeCallback {
    void showHiTypePicker();
}
