/*
 * Keeps one TextView in the parent and rebuilds its text on each update from the info's name plus
 * the last extra and retry strings set. Those two setters only store values and show nothing until
 * the next update. reset shows a placeholder, and setVisible switches the view between visible and
 * gone.
 */
package com.kwai.player.debuginfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.player.debuginfo.model.PlayerDebugInfo;

import tv.danmaku.ijk.media.player.R;

/**
 * Panel shown for info that is not live: one text with the player's name, the app's extra info
 * and the retry info. Starts hidden.
 */
public final class BasicDebugInfoPanel extends DebugInfoPanel {
    final TextView textView;
    private boolean visible;
    private String extraInfo;
    private String retryInfo;

    BasicDebugInfoPanel(ViewGroup parent) {
        textView = new TextView(parent.getContext());
        textView.setTextColor(parent.getResources().getColor(R.color.text_white));
        // Starts gone, matching visible's default of false.
        textView.setVisibility(View.GONE);
        parent.addView(textView);
    }

    @Override
    void update(PlayerDebugInfo info) {
        // String.valueOf turns a null name into "null". Null extra or retry strings are skipped,
        // so with both null the text is just the name.
        StringBuilder text = new StringBuilder(String.valueOf(info.name));
        for (String line : new String[] {extraInfo, retryInfo}) {
            if (line != null) {
                text.append('\n').append(line);
            }
        }
        textView.setText(text);
    }

    @Override
    void reset() {
        textView.setText(R.string.default_na_value);
    }

    @Override
    void setExtraInfo(String info) {
        extraInfo = info;
    }

    @Override
    void setRetryInfo(String info) {
        retryInfo = info;
    }

    @Override
    boolean isVisible() {
        // Reports the stored flag, which setVisible keeps in step with the view.
        return visible;
    }

    @Override
    void setVisible(boolean visible) {
        this.visible = visible;
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
