/*
 * Creates, lays out and handles taps on the arrangement picker items. populateTypeViews makes one
 * ArrangeItemView per type, each with a normal and a selected icon, and stores it in mTypeViewMap,
 * which the presenter then trims. attachViewsToScroll places whatever is left into the first child
 * of the scroll view, gives each item an equal share of the width and binds click handlers. A tap
 * deselects everything, selects the tapped item, passes the type to ArrangeLayoutHelper with the
 * presenter's model and controller, and logs a click event that carries the type name.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.item.ArrangeItemView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter.ArrangeScrollPresenter;

public class ArrangeScrollViewProxy extends ViewProxy<ArrangeScrollPresenter, View> {
    /**
     * A TreeMap with enum keys iterates in declaration order, so the items always appear as FULL,
     * VERTICAL_MID, HORIZONTAL_MID, HORIZONTAL_TOP, HORIZONTAL_BOTTOM, VERTICAL_LEFT,
     * VERTICAL_RIGHT, whatever order they were put in.
     */
    public Map<ArrangeType, ArrangeItemView> mTypeViewMap = new TreeMap<>();

    public ArrangeScrollViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    public final void populateTypeViews() {
        // Starts fresh on every call, so types removed by an earlier filter return and old views
        // are dropped.
        mTypeViewMap.clear();
        ArrangeItemView arrangeFull = new ArrangeItemView(getContext());
        applyStateBackground(arrangeFull, R.drawable.ic_edit_arrange_full_normal, R.drawable.ic_edit_arrange_full_selected);
        mTypeViewMap.put(ArrangeType.FULL, arrangeFull);
        ArrangeItemView arrangeVMid = new ArrangeItemView(getContext());
        applyStateBackground(arrangeVMid, R.drawable.ic_edit_arrange_v_mid_normal, R.drawable.ic_edit_arrange_v_mid_selected);
        mTypeViewMap.put(ArrangeType.VERTICAL_MID, arrangeVMid);
        ArrangeItemView arrangeHMid = new ArrangeItemView(getContext());
        applyStateBackground(arrangeHMid, R.drawable.ic_edit_arrange_h_mid_normal, R.drawable.ic_edit_arrange_h_mid_selected);
        mTypeViewMap.put(ArrangeType.HORIZONTAL_MID, arrangeHMid);
        ArrangeItemView arrangeVLeft = new ArrangeItemView(getContext());
        applyStateBackground(arrangeVLeft, R.drawable.ic_edit_arrange_v_left_normal, R.drawable.ic_edit_arrange_v_left_selected);
        mTypeViewMap.put(ArrangeType.VERTICAL_LEFT, arrangeVLeft);
        ArrangeItemView arrangeVRight = new ArrangeItemView(getContext());
        applyStateBackground(arrangeVRight, R.drawable.ic_edit_arrange_v_right_normal, R.drawable.ic_edit_arrange_v_right_selected);
        mTypeViewMap.put(ArrangeType.VERTICAL_RIGHT, arrangeVRight);
        ArrangeItemView arrangeHTop = new ArrangeItemView(getContext());
        applyStateBackground(arrangeHTop, R.drawable.ic_edit_arrange_h_top_normal, R.drawable.ic_edit_arrange_h_top_selected);
        mTypeViewMap.put(ArrangeType.HORIZONTAL_TOP, arrangeHTop);
        ArrangeItemView arrangeHBottom = new ArrangeItemView(getContext());
        applyStateBackground(arrangeHBottom, R.drawable.ic_edit_arrange_h_bottom_normal, R.drawable.ic_edit_arrange_h_bottom_selected);
        mTypeViewMap.put(ArrangeType.HORIZONTAL_BOTTOM, arrangeHBottom);
    }

    public final void attachViewsToScroll() {
        Iterator<ArrangeType> iterator = mTypeViewMap.keySet().iterator();
        // The items go into the scroll view's first child, which must be a ViewGroup; clearing it
        // first keeps repeated calls from adding duplicates.
        ViewGroup layout = (ViewGroup)
                ((ViewGroup) findViewById(R.id.arrange_scroll_view)).getChildAt(0);
        layout.removeAllViews();
        while (iterator.hasNext()) {
            ArrangeType type = iterator.next();
            ArrangeItemView valueView = mTypeViewMap.get(type);
            // In a LinearLayout row, width 0 with weight 1 splits the space equally; with four
            // items left, each gets a quarter of the width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            layout.addView(valueView, layoutParams);
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        for (ArrangeType type : mTypeViewMap.keySet()) {
            ArrangeItemView item = mTypeViewMap.get(type);
            // The listener ends up on the item's inner view, so v is that child; the item itself
            // is captured so that selecting it sets the state on the frame.
            item.setOnClickListener(v -> onArrangeSelected(type, item, v));
        }
    }

    private void onArrangeSelected(ArrangeType type, ArrangeItemView view, View v) {
        ArrangeScrollPresenter presenter = mPresenter;
        // Clearing before selecting keeps exactly one item selected.
        presenter.clearSelection();
        view.setSelected(true);
        ArrangeLayoutHelper.applyArrangeType(type, presenter.mEditModel, presenter.mPreviewController);
        String typeName = type.name();
        JsonObject mapParams = new JsonObject();
        // The event parameters become JSON such as {"arrange":"VERTICAL_MID"}, built from the enum
        // constant's name.
        mapParams.addProperty("arrange", typeName);
        ((ClickEventLogger) KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(mapParams))
                .elementPackageAction2("CANVAS_ARRANGES"))
                .log();
    }

    /**
     * A StateListDrawable uses the first state set that matches, and an empty set matches
     * everything, so the selected entry must come first or the normal icon would always show.
     */
    private void applyStateBackground(View view, int normal, int selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                getContext().getResources().getDrawable(selected));
        stateListDrawable.addState(new int[]{},
                getContext().getResources().getDrawable(normal));
        view.setBackground(stateListDrawable);
    }
}
