/*
 * Keeps the selected-duration label in step with the crop range: while created, each timeline
 * update event rewrites the label with the range's duration in seconds to one decimal place.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.SelectedDurationViewProxy;
import xyz.fenverio.lolita.framework.data.ResourceUtils;

public class SelectedDurationPresenter extends BasePresenter<SelectedDurationViewProxy> {

    /**
     * US symbols keep the decimal separator a dot in any locale; the pattern always prints one
     * decimal and drops a zero integer part, e.g. 60 gives 60.0, 12.34 gives 12.3 and 0.5 gives
     * .5.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));

    public SelectedDurationPresenter(SelectedDurationViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mCropTimeLineUpdateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mCropTimeLineUpdateListener);
    }

    private IEventListener<RangeBean> mCropTimeLineUpdateListener = (key, rangeBean) -> {
        mView.mView.setText(ResourceUtils.getString(getContext(), R.string.edit_video_crop_time_selected_duration, mDecimalFormat.format(rangeBean.duration)));
        return false;
    };

}
