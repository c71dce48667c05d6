/*
 * Binds PickPhotoItemBean rows into square thumbnail cells and handles taps on them. In
 * multiple-select mode a tap changes item states across the whole adapter list, publishes select
 * or unselect events with the image path, adjusts the presenter's mSelectedCount and redraws the
 * list. In single-select mode a tap opens the photo editor after loading the encode config behind
 * a progress dialog. The adapter shares the bean states and the selection count with
 * AlbumRecyclerPresenter, which shades items again when a new list arrives.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.helper.TranscodeHelper;
import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * 本地相册Fragment的RecyclerView点Adapter
 */
public final class AlbumRecyclerAdapter extends KwaiRecyclerAdapter {

    /**
     * Replaced in the constructor by AppConfig.getScreenSize(); index 0 is used as the screen
     * width.
     */
    private int[] screenSize = new int[2];
    private AlbumRecyclerPresenter presenter;

    public boolean selectionEnabled;
    /**
     * Only decides whether the select badge is drawn; click behaviour reads
     * presenter.isMultipleSelect, which the fragment sets from the same flag.
     */
    private boolean multipleSelect;

    public AlbumRecyclerAdapter(AlbumRecyclerPresenter presenter, boolean multipleSelect) {
        this.presenter = presenter;
        screenSize = AppConfig.getScreenSize();
        this.multipleSelect = multipleSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int itemViewType) {
        // itemViewType is ignored, so every cell uses the same layout.
        return new AlbumItemViewHolder(parent, R.layout.album_recycler_item_layout);
    }

    @Override
    public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position,
                                              int innerPosition, Object item) {
        AlbumRecyclerAdapter.AlbumItemViewHolder albumItemHolder = (AlbumRecyclerAdapter.AlbumItemViewHolder) holder;
        final PickPhotoItemBean mediaBean = (PickPhotoItemBean) item;

        // Logs the file size in KB, for example 2048000 bytes gives 2000.0.
        L.i("AlbumRecyclerAdapter", "mediaBean.getModelSize() / 1024 :" + mediaBean.getSize() / 1024.0F);
        // Thumbnails are decoded at a quarter of the screen width on each side, for example 270 by
        // 270 on a 1080-pixel-wide screen, to match four columns.
        KwaiImg.with(albumItemHolder.imageView)
                .setPlaceHolderImage(R.drawable.shape_image_place_holder)
                .setCacheType(IConfig.CacheType.FULL_CACHE) //开启缓存
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setResizeOptions(new ResizeOptions(screenSize[0] / 4, //按每行4列计算缩放尺寸
                        screenSize[0] / 4))
                .load(new File(mediaBean.getImagePath()))
                .into(albumItemHolder.imageView);
        // The listener captures the position and bean of this bind, and the next bind of the
        // holder replaces it.
        albumItemHolder.itemView.setOnClickListener((v) -> onItemClick(innerPosition, mediaBean, v));

        // In single-select mode the badge is hidden. Otherwise the bean's state is copied into the
        // view, and invalidate makes it redraw with that state.
        if (!multipleSelect) {
            albumItemHolder.selectView.setVisibility(View.GONE);
        } else {
            albumItemHolder.selectView.state = mediaBean.getState();
            albumItemHolder.selectView.invalidate();
        }
    }

    /**
     * Branches on the presenter's flag. It returns early in multiple-select mode and also when an
     * editor is already open.
     */
    private void onItemClick(int position, PickPhotoItemBean mediaBean, View view) {
        if (presenter.isMultipleSelect) {
            // Everything below works on the shared adapter list and on the presenter reached
            // through the view proxy, not on the clicked row alone.
            AlbumRecyclerViewProxy viewProxy = presenter.mView;
            // 带阴影的条目不响应点击
            if (!SelectItemView.STATE.UNSELECTED_WITH_SHADOW.equals(mediaBean.getState())) {
                // Deselect: the clicked item becomes UNSELECTED and publishes the unselect event.
                // Every other item that is not SELECTED, shaded ones included, goes back to
                // UNSELECTED, so removing the selection lifts the shading.
                if (SelectItemView.STATE.SELECTED.equals(mediaBean.getState())) {
                    // 取消选择
                    List<PickPhotoItemBean> itemList = viewProxy.mRecyclerAdapter.getInnerItemDataList();
                    for (int i = 0; i < itemList.size(); i++) {
                        PickPhotoItemBean itemBean = itemList.get(i);
                        if (!mediaBean.getImagePath().equals(itemBean.getImagePath())) {
                            if (!SelectItemView.STATE.SELECTED.equals(itemBean.getState())) {
                                itemBean.setState(SelectItemView.STATE.UNSELECTED);
                            }
                        } else {
                            EventPublish.publish("EVENT_UNSELECT_CHAT_PHOTO", itemBean.getImagePath());
                            itemBean.setState(SelectItemView.STATE.UNSELECTED);
                        }
                    }
                    ((AlbumRecyclerPresenter) viewProxy.mPresenter).mSelectedCount--;
                } else {
                    // 选择
                    ((AlbumRecyclerPresenter) viewProxy.mPresenter).mSelectedCount++;
                    // Select: the count is raised first, so the check below is already above zero.
                    // If the clicked item was UNSELECTED, it becomes SELECTED and publishes the
                    // select event, and every other unselected item is shaded. Because shaded
                    // items ignore taps, only one item can be SELECTED at a time on this path.
                    List<PickPhotoItemBean> itemList = viewProxy.mRecyclerAdapter.getInnerItemDataList();
                    if (SelectItemView.STATE.UNSELECTED == mediaBean.getState()) {
                        for (int i = 0; i < itemList.size(); i++) {
                            PickPhotoItemBean itemBean = itemList.get(i);
                            if (!mediaBean.getImagePath().equals(itemBean.getImagePath())) {
                                if (((AlbumRecyclerPresenter) viewProxy.mPresenter).mSelectedCount > 0
                                        && !SelectItemView.STATE.SELECTED.equals(itemBean.getState())) {
                                    itemBean.setState(SelectItemView.STATE.UNSELECTED_WITH_SHADOW);
                                }
                            } else {
                                EventPublish.publish("EVENT_SELECT_CHAT_PHOTO", itemBean.getImagePath());
                                itemBean.setState(SelectItemView.STATE.SELECTED);
                            }
                        }
                    }
                }
                // A full refresh is used because a single tap can change the state of every row.
                viewProxy.mRecyclerAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            // ActivityStack.indexOf gives -1 when the activity is not on the stack, so any other
            // value blocks the tap.
            final int indexOfEdit = ActivityStack.indexOf(EditPhotoActivity.class);
            int indexOfEditVideo = ActivityStack.indexOf(EditVideoActivity.class);

            //编辑页已在栈中时不再重复打开
            if (indexOfEditVideo != -1
                    || indexOfEdit != -1) {
                return;
            }
            PickLogger.logPhotoAreaClick("album", "");
            // The dialog can't be dismissed by touching outside it, which blocks further taps
            // until the config request completes.
            BizProgressDialog dialog = new BizProgressDialog();
            dialog.setCanceledOnTouchOutside(false);
            // The presenter's context must be a BaseActivity or this cast throws.
            dialog.show(((BaseActivity) presenter.getContext()).getSupportFragmentManager(), "album");

            //准备转码配置
            TranscodeHelper.loadEncodeConfig(presenter.getContext(),
                    new IRpcService.CallbackAdapter() {
                        @Override
                        public void onSuccess(Object result) {
                            // The result is cast to EncodeConfig, so the callback expects that
                            // type on success.
                            EncodeConfig encodeConfig = (EncodeConfig) result;
                            // 启动照片编辑器
                            EditPhotoActivity.start(presenter.getContext(), mediaBean.getImagePath());
                        }

                        @Override
                        public void onComplete(boolean success) {
                            // Runs on success and on failure, so the dialog never stays up.
                            // dismissAllowingStateLoss avoids an IllegalStateException if the
                            // activity has already saved its state.
                            dialog.dismissAllowingStateLoss();
                        }
                    });
        }
    }


    /**
     * Looks up the image view and the select badge once per inflated cell.
     */
    public static final class AlbumItemViewHolder extends KwaiViewHolder {

        private KwaiImageView imageView;
        private SelectItemView selectView;

        public AlbumItemViewHolder(ViewGroup viewGroup, int itemLayoutId) {
            // The view is inflated with attachToRoot false, because RecyclerView attaches item
            // views itself.
            super(LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false));

            imageView = (KwaiImageView) itemView.findViewById(R.id.album_recycler_img_item);
            selectView = (SelectItemView) itemView.findViewById(R.id.album_recycler_img_item_select);
        }
    }
}
