/*
 * Drives the sticker panel's bottom bar. On creation it puts the sticker-tools label in the bar's
 * center. On back press it lets the base presenter handle the press first, then broadcasts a back
 * event so a listener can leave the sticker tool.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerBottomBarViewProxy;

public class StickerBottomBarPresenter extends BasePresenter<StickerBottomBarViewProxy> {

    /**
     * Public and assigned from outside; it is never read here.
     */
    public StickerSelectedPresenter mStickerSelectedPresenter;

    public StickerBottomBarPresenter(StickerBottomBarViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //set center text
        String center_text = getString(R.string.edit_sticker_tools_text);
        mView.mEditBottomBarAdapter.setCenterTextStr(center_text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        publishBackEvent();
    }

    /**
     * Static, so code without this presenter can send the same back event.
     */
    public static void publishBackEvent() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }
}
