/*
 * Builds one full-width, centred 16 sp text row per entry of mItems when the view is created, and
 * from onStart pins the dialog to the bottom at full width. setItems replaces the list and addItem
 * appends to it, so both must run before the view is built; rows already shown do not change. Each
 * row looks up onItemClickListener when tapped, so the listener may be set after showing; with
 * none set a tap does nothing, and no row dismisses the dialog.
 */
package xyz.fenverio.lolita.framework.widge.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.xuhao.android.lib.fragment.BaseDialogFragment;

/**
 * A bottom list of actions ("more" menu); a tap tells onItemClickListener the row and its index.
 */
public class MoreDialog extends BaseDialogFragment {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public OnItemClickListener onItemClickListener;
    private final List<String> mItems = new ArrayList<>();

    public void setItems(String... items) {
        mItems.clear();
        mItems.addAll(Arrays.asList(items));
    }

    public void addItem(String item) {
        mItems.add(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, used on all four sides of every row.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            TextView row = new TextView(inflater.getContext());
            row.setText(mItems.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad, pad, pad, pad);
            // Copied into a final local so each lambda keeps its own index: the third row reports
            // position 2.
            final int position = i;
            row.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
            root.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogGravity(Gravity.BOTTOM);
        setDialogSizeExactly(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
