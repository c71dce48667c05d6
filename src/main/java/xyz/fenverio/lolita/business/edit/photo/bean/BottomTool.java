/*
 * Lists the bottom editing tools, each holding a view id: the tool bar parent, the platform
 * content view, or 0 for Brush.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import xyz.fenverio.lolita.business.R;

public enum BottomTool {
    Root(R.id.edit_tool_bar_parent),
    Canvas(R.id.edit_tool_bar_parent),
    Sticker(android.R.id.content),
    Brush(0),
    Text(android.R.id.content),
    Crop(android.R.id.content),
    ;

    public int contentLayoutResId;

    BottomTool(int contentLayoutResId) {
        this.contentLayoutResId = contentLayoutResId;
    }
}
