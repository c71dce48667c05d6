/*
 * Builds its content in code when the view is created: a centred spinner, with a text view beneath
 * only when message is non-empty. message and cancelable are plain fields read at creation and at
 * each start, so set them before showing. setCanceledOnTouchOutside stores its value and applies
 * it at once when a dialog already exists; onStart reapplies both settings.
 */
package xyz.fenverio.lolita.framework.widge.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseDialogFragment;

/**
 * A spinning progress dialog with an optional message, shown while work runs.
 */
public class BizProgressDialog extends BaseDialogFragment {

    /** Text under the spinner; none when empty. */
    public String message;
    /** Whether back closes it. */
    public boolean cancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp in pixels, truncated by the cast: density 2.0 gives 48 px around the content, and
        // 24 px above the message.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(inflater.getContext()));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(inflater.getContext());
            text.setText(message);
            text.setPadding(0, pad / 2, 0, 0);
            root.addView(text);
        }
        return root;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(cancelable);
        // Reapplied on every start, so a value set through the setter before the dialog existed
        // still takes effect.
        getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
