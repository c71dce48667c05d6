/*
 * Overlay view that polls a DebugInfoProvider on a Timer and shows the result in one of two
 * panels. update starts polling; each tick fetches info on the timer thread, then posts the panel
 * work to the UI thread, where live streams use the detailed panel and all others use the basic
 * one. Switching panels hides the old panel and resets and configures the new one. The last info
 * shown is kept, so getDebugInfoSnapshot can return it as pretty-printed JSON, or N/A before any
 * tick has landed.
 */
package com.kwai.player.debuginfo;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kwai.player.debuginfo.model.PlayerDebugInfo;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.R;

public final class DebugInfoView extends FrameLayout {
    /**
     * Static, so one show/hide choice is shared by every instance and applied to whichever panel
     * becomes active.
     */
    static boolean visible = true;
    BasicDebugInfoPanel basicPanel;
    java.lang.String appPlayRetryInfo;
    private Timer timer;
    DebugInfoProvider infoProvider;
    com.kwai.player.debuginfo.DebugInfoPanel activePanel;
    /**
     * Chosen once per update call from the first info's isLive flag; a panel receives it when it
     * becomes active.
     */
    long refreshIntervalMs = 300;
    DetailedDebugInfoPanel detailPanel;
    PlayerDebugInfo currentInfo;
    java.lang.String extraAppInfo;

    public final java.lang.String getDebugInfoSnapshot() {
        if (this.currentInfo != null) {
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            return gson.toJson(this.currentInfo);
        }
        return "N/A";
    }

    public final void setExtraAppInfo(java.lang.String extra) {
        this.extraAppInfo = extra;
    }

    public final void setAppPlayRetryInfo(java.lang.String info) {
        this.appPlayRetryInfo = info;
    }

    public final synchronized void update(com.kwai.player.debuginfo.DebugInfoView.DebugInfoProvider provider) {
        if (provider == null)
            return;
        // Cancels any earlier timer, so each view runs only one polling loop.
        this.reset();
        this.infoProvider = provider;
        PlayerDebugInfo info = this.infoProvider.getDebugInfo();
        // Live streams refresh every second, and all others every 300 ms.
        if (info.isLive) {
            this.refreshIntervalMs = 1000;
        } else {
            this.refreshIntervalMs = 300;
        }
        this.timer = new Timer();
        // The first tick runs at once (delay 0), then repeats at the interval fixed above.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                try {
                    PlayerDebugInfo playerDebugInfo = infoProvider.getDebugInfo();
                    if (playerDebugInfo != null) {
                        // Panel and view changes are posted to the UI thread, because this run
                        // executes on the Timer's own thread.
                        post(new Runnable() {
                            public final void run() {
                                if (playerDebugInfo != null) {
                                    DebugInfoPanel basePanel;
                                    if (playerDebugInfo.isLive) {
                                        basePanel = detailPanel;
                                    } else {
                                        basePanel = basicPanel;
                                    }
                                    // Only on a switch: hide the old panel, reset the new one,
                                    // pass it the interval and match its visibility to the static
                                    // flag.
                                    if (basePanel != activePanel) {
                                        if (activePanel != null) {
                                            activePanel.setVisible(false);
                                        }
                                        activePanel = basePanel;
                                        if (activePanel != null) {
                                            activePanel.reset();
                                            activePanel.setRefreshInterval(refreshIntervalMs);
                                            if (visible != activePanel.isVisible()) {
                                                activePanel.setVisible(visible);
                                            }
                                        }
                                    }
                                    if (activePanel != null) {
                                        activePanel.setExtraInfo(extraAppInfo);
                                        activePanel.setRetryInfo(appPlayRetryInfo);
                                    }
                                    if (activePanel != null) {
                                        activePanel.update(playerDebugInfo);
                                    }
                                    // Set last, so the snapshot reflects info that has already
                                    // been pushed to a panel.
                                    currentInfo = playerDebugInfo;
                                }
                            }
                        });
                    }

                } catch (Exception ex) {
                    // Catching here keeps the Timer thread alive, since an exception escaping a
                    // TimerTask ends the Timer.
                    Log.e("KwaiPlayerDebugInfoView", "exception happend in Timer:" + ex);
                }
            }
        }, 0L, this.refreshIntervalMs);
    }

    /**
     * Stops polling and drops the provider; the active panel is reset but stays selected and
     * visible.
     */
    public final synchronized void stop() {
        this.reset();
        this.infoProvider = null;
        if (this.activePanel != null) {
            this.activePanel.reset();
        }
    }

    private void reset() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public DebugInfoView(Context context) {
        super(context);
        // The detailed layout is inflated into this view, and its child views are looked up from
        // the returned root; the basic panel is built around the view itself.
        detailPanel = new DetailedDebugInfoPanel(inflate(context, R.layout.debug_info_detailed_panel, this));
        basicPanel = new BasicDebugInfoPanel(this);
    }

    public interface DebugInfoProvider {
        PlayerDebugInfo getDebugInfo();
    }
}
