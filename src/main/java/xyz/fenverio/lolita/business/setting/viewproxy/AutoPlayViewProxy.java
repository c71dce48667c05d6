/*
 * Binds the auto-play settings row to a switch. findViews must run before setListener, because
 * setListener uses the switch it looks up. Every change to the switch's checked state is written
 * through AutoPlayPresenter.saveAutoPlayEnabled.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;
import android.widget.CompoundButton;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.switchs.KwaiSwitchCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.AutoPlayPresenter;

public class AutoPlayViewProxy extends ViewProxy<AutoPlayPresenter, View> {

    public KwaiSwitchCompat mSwitchCompat;

    public AutoPlayViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void findViews() {
        super.findViews();
        mSwitchCompat = (KwaiSwitchCompat) findViewById(R.id.setting_auto_play_switch);
    }

    @Override
    public void setListener() {
        super.setListener();
        mSwitchCompat.setOnCheckedChangeListener(this::onSwitchChanged);
        mView.setOnClickListener(this::onAutoPlayClick);
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean checked) {
        AutoPlayPresenter.saveAutoPlayEnabled(checked);
    }

    /**
     * A tap anywhere on the row flips the switch through the presenter's view. setChecked then
     * fires onSwitchChanged whenever the state really changes, so a row tap is saved by the same
     * path as a direct toggle.
     */
    private void onAutoPlayClick(View v) {
        mPresenter.mView.setAutoPlay(!mPresenter.mView.mSwitchCompat.isChecked());
    }

    public final void setAutoPlay(boolean enabled) {
        mSwitchCompat.setChecked(enabled);
    }
}
