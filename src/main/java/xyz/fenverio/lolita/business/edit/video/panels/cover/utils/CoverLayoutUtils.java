/*
 * Works out how many selector items fit across the screen and how many frames each visible slot
 * gets. DragSelectorPresenter combines the two into its total frame count.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.utils;

import android.content.Context;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

/**
 * Size and count helpers for the cover frame selector.
 */
public final class CoverLayoutUtils {
    public static float getItemWidth(Context context) {
        return context.getResources()
                .getDimension(R.dimen.cover_draggable_select_item_width);
    }

    public static int getVisibleItemCount(Context context) {
        float itemWidth = getItemWidth(context);
        float contentWidth = AppConfig.getScreenSize()[0]
                - context.getResources()
                .getDimension(R.dimen.cover_draggable_select_min_horizontal_padding_width);
        // Example: a screen width of 1080 minus padding of 80, divided by an item width of 120,
        // gives floor(8.33) = 8.
        return (int) Math.floor(contentWidth / itemWidth);
    }

    public static int getFrameCount(Context context, double videoDuration) {
        int visibleItemCount = getVisibleItemCount(context);
        double frameCount = videoDuration / visibleItemCount;
        // Duration per visible item is clamped to at most 3, floored and tripled, so the result is
        // always 3, 6 or 9. For example, 20/8 = 2.5 floors to 2 and gives 6, and any value of 1 or
        // less gives 3.
        if (frameCount > 1) {
            frameCount = frameCount > 3 ? 3 : frameCount;
            frameCount = (int) Math.floor(frameCount);
            return (int) frameCount * 3;
        } else {
            return 3;
        }
    }
}
