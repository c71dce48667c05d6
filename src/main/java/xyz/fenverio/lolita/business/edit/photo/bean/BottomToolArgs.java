/*
 * Pairs a BottomTool with an optional Bundle of extras; the one-argument constructor leaves extras
 * null.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import android.os.Bundle;

public final class BottomToolArgs {

    public BottomTool tool;
    public Bundle extras;

    public BottomToolArgs(BottomTool tool) {
        this.tool = tool;
    }

    public BottomToolArgs(BottomTool tool, Bundle extras) {
        this.extras = extras;
        this.tool = tool;
    }
}
