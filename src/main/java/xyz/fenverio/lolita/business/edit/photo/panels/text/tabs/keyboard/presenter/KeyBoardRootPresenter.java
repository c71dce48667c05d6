/*
 * Connects the keyboard tab to the shared text input. On creation it announces the keyboard as
 * shown and fetches the AutoResizeEditText stored in CacheStorage under
 * CACHE_EDIT_TEXT_VIEW_INSTANCE. It then replaces that view's input filters with a length limiter
 * that shows an error toast when nothing more fits. Show and hide events are published again
 * whenever the hidden state flips, and a hide event is published on destroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter;

import android.text.InputFilter;
import android.text.Spanned;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy.KeyBoardRootViewProxy;

public class KeyBoardRootPresenter extends BasePresenter<KeyBoardRootViewProxy> {

    private AutoResizeEditText mEditText;

    public KeyBoardRootPresenter(KeyBoardRootViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_SHOW");
        CacheStorage.getInstance();
        // The view must already be in the cache when this runs; a null result would fail at
        // setFilters.
        mEditText = (AutoResizeEditText) CacheStorage.get("CACHE_EDIT_TEXT_VIEW_INSTANCE");
        InputLimitFilter filter = new InputLimitFilter();
        filter.onLimitReached = () -> showWordLimitToast();
        // setFilters replaces any filters already on the input with this single limiter.
        mEditText.setFilters(new InputFilter[] { filter });
    }

    private void showWordLimitToast() {
        KwaiToast.error(getContext(), R.string.toast_edit_input_word_limit).show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_SHOW");
        } else {
            EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HIDE");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HIDE");
    }

    public final class InputLimitFilter implements InputFilter {
        private final int maxLength;

        Runnable onLimitReached;

        public InputLimitFilter() {
            // The limit counts UTF-16 chars across the whole field, so a surrogate pair uses two
            // of the 512.
            this.maxLength = 512;
        }

        @Override
        public final CharSequence filter(CharSequence src, int srcStart,
            int srcEnd, Spanned dst, int dstStart, int dstEnd) {

            // keep is how many new chars fit: the limit minus the text left once the replaced
            // range is removed. For example, a 510-char field with a pure insert of 5 chars gives
            // 512 - 510 = 2, so only the first two are kept.
            int keep = (this.maxLength - (dst.length() - (dstEnd - dstStart)));
            if (keep <= 0) {
                // The toast fires only when none of the new input fits; a partial truncation
                // returns without it.
                if (onLimitReached != null) { onLimitReached.run();}
                return "";
            } else if (keep >= (srcEnd - srcStart)) {
                return null; // keep original
            }
            keep += srcStart;
            // If the cut would end on a high surrogate, that char is dropped so a surrogate pair
            // is never split. If that leaves nothing, the input is rejected just as for a full
            // field.
            if (Character.isHighSurrogate(src.charAt(keep - 1))) {
                if (--keep == srcStart) {
                    if (onLimitReached != null) { onLimitReached.run();}
                    return "";
                }
            }
            return src.subSequence(srcStart, keep);
        }
    }

}
