/*
 * The navigator that drops down under the pick screen's top bar. Its arguments carry the current
 * tab's navigation data (PickNavBean JSON, "null" when the tab has none) and the entry shown now
 * (PickNavItemBean JSON). It lists the entries with cover, name and count, the current one marked;
 * a tap publishes EVENT_PICK_NAV_ITEM_SELECTED with the entry and then asks the top bar to close
 * the navigator.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;

public final class PickNavigatorFragment extends BaseFragment {
    /**
     * Rows shown by NavAdapter, refilled from the arguments on each initData.
     */
    private final List<PickNavItemBean> mItems = new ArrayList<>();
    /**
     * Id of the entry to mark; -1 when the arguments name none.
     */
    private int mCurrentId = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.pick_navigator_fragment_layout;
    }

    @Override
    public void initData() {
        // Clearing first keeps a repeated initData from doubling the rows.
        mItems.clear();
        Gson gson = new Gson();
        // Gson returns null for the string "null", so a tab without navigation leaves the list
        // empty instead of failing.
        PickNavBean navBean = gson.fromJson(getArguments().getString("NAVIGATION_FULL_DATA_PARAM"),
                PickNavBean.class);
        PickNavItemBean current = gson.fromJson(
                getArguments().getString("NAVIGATION_CURRENT_DATA_PARAM"), PickNavItemBean.class);
        if (navBean != null && navBean.getList() != null) {
            mItems.addAll(navBean.getList());
        }
        // Set before the adapter is attached, since onBindViewHolder reads it to mark the current
        // row.
        mCurrentId = current == null ? -1 : current.getId();
        RecyclerView list = findViewById(R.id.pick_navigator_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads mItems and mCurrentId directly, so both must be filled before this
        // line.
        list.setAdapter(new NavAdapter());
    }

    private void onItemClick(PickNavItemBean item) {
        // The selection is published before the close request, so listeners get the new entry
        // before the navigator closes.
        EventPublish.publish("EVENT_PICK_NAV_ITEM_SELECTED", item);
        EventPublish.publish("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", false);
    }

    private final class NavAdapter extends RecyclerView.Adapter<NavHolder> {
        @Override
        public NavHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NavHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pick_navigator_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(NavHolder holder, int position) {
            PickNavItemBean item = mItems.get(position);
            holder.name.setText(item.getName());
            holder.count.setText(String.valueOf(item.getCount()));
            // Only the row whose id equals mCurrentId is selected; with -1, the default, no row
            // is.
            holder.itemView.setSelected(item.getId() == mCurrentId);
            KwaiImg.with(holder.cover).setPlaceHolderImage(R.drawable.shape_image_place_holder)
                    .load(item.getCoverUrl() == null || item.getCoverUrl().contains("://")
                            ? item.getCoverUrl() : "file://" + item.getCoverUrl())
                    .into(holder.cover);
            // The listener keeps this row's item, and the next bind replaces it.
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Holds the row's three views, looked up once so that binds can skip findViewById.
     */
    static final class NavHolder extends RecyclerView.ViewHolder {
        final KwaiImageView cover;
        final TextView name;
        final TextView count;

        NavHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.pick_navigator_item_cover);
            name = itemView.findViewById(R.id.pick_navigator_item_name);
            count = itemView.findViewById(R.id.pick_navigator_item_count);
        }
    }
}
