// Stand-in of the player's PlayerDebugInfo (com.kwai.player.debuginfo.model, not served), written
// from its callers (DebugInfoView, DetailedDebugInfoPanel): what a player reports about itself.
package com.kwai.player.debuginfo.model;

public class PlayerDebugInfo {
    public boolean isLive;
    public String name;
    /** Set for live streams only. */
    public AppLiveQosDebugInfoNew liveQosInfo;
}
