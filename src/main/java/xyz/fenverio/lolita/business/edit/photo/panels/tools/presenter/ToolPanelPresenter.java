/*
 * Turns tool bar taps into editor navigation and analytics. The canvas, sticker and text methods
 * each publish the shared forward-fragment event, whose argument names the BottomTool panel to
 * open, and then log a click on page 30228 with an action name for that button. Brush only logs.
 * Every method is static and touches no state. The file path passed to the constructor is kept on
 * the instance, where the view proxy reads it when building the crop request.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomToolArgs;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy.ToolPanelViewProxy;

public class ToolPanelPresenter extends BasePresenter<ToolPanelViewProxy> {

    /**
     * Public so the view proxy's crop handler can read it directly. It may be null if the fragment
     * received no path.
     */
    public String mFilePath;

    public ToolPanelPresenter(ToolPanelViewProxy mViewProxy, String mFilePath) {
        super(mViewProxy);
        this.mFilePath = mFilePath;
    }

    public static void openCanvasTool() {
        // Any listener must register under this exact event name to see the tool switch.
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomToolArgs(BottomTool.Canvas));
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .elementPackageAction2("CANVAS_BUTTON")
                .log();
    }

    public static void openStickerTool() {
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomToolArgs(BottomTool.Sticker));
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_ICON_STICKER_TAB")
                .log();
    }

    /**
     * Unlike the other three methods, no forward event is published here, so this call by itself
     * opens no panel.
     */
    public static void logBrushClick() {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .elementPackageAction2("BRUSH_BUTTON")
                .log();
    }

    public static void openTextTool() {
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomToolArgs(BottomTool.Text));
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .elementPackageAction2("TEXT_BUTTON")
                .log();
    }
}
