/*
 * Base panel whose methods all do nothing and whose isVisible always returns false; subclasses
 * override only what they display.
 */
package com.kwai.player.debuginfo;

import com.kwai.player.debuginfo.model.PlayerDebugInfo;

public class DebugInfoPanel {
    void setRetryInfo(String info) {}

    void setRefreshInterval(long intervalMs) {}

    boolean isVisible() {
        return false;
    }

    void update(PlayerDebugInfo info) {}

    void reset() {}

    void setExtraInfo(String info) {}

    void setVisible(boolean visible) {}
}
