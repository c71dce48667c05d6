/*
 * Pairs each edit-video tab with its panel's container view id; the constant name also serves as a
 * fragment tag.
 */
package xyz.fenverio.lolita.business.edit.video.bean;

import xyz.fenverio.lolita.business.R;

public enum EditVideoTab {
    CROP_TIME_LINE(R.id.edit_video_panel_fragment_container),
    COVER_SELECTOR(R.id.edit_video_panel_full_screen_container);

    public int mContainerId;

    EditVideoTab(int containerId) {
        mContainerId = containerId;
    }
}
