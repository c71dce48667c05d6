/* Stand-in of com.android.kwai.qahelper.QAHelper (QA helper library, not served), written from its
 * callers: it keeps the registered Hi callbacks; a tap (hi) or long press (pickHiType) on the QA
 * floating button reaches every registered one. */
package com.android.kwai.qahelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QAHelper {
    private static final List<HiActionCallback> sActions = new CopyOnWriteArrayList<>();
    private static final List<HiTypeCallback> sTypes = new CopyOnWriteArrayList<>();

    private QAHelper() {
    }

    public static void registerHiActionCallback(HiActionCallback callback) {
        sActions.add(callback);
    }

    public static void unregisterHiActionCallback(HiActionCallback callback) {
        sActions.remove(callback);
    }

    public static void registerHiTypeCallback(HiTypeCallback callback) {
        sTypes.add(callback);
    }

    public static void unregisterHiTypeCallback(HiTypeCallback callback) {
        sTypes.remove(callback);
    }

    public static void hi() {
        for (HiActionCallback c : sActions) {
            c.handleHiAction();
        }
    }

    public static void pickHiType() {
        for (HiTypeCallback c : sTypes) {
            c.showHiTypePicker();
        }
    }
}
