/*
 * Builds the header item view proxy for a given type. It looks up a registered class and layout id
 * in DetailActivity's tables, then calls that class's (BaseActivity, int) constructor
 * reflectively. Subclasses get app bar offset changes through onOffsetChanged, which is a no-op
 * here unless they override it.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.presenter.BaseDetailHeaderItemPresenter;

public abstract class BaseDetailHeaderItemViewProxy<Presenter extends BaseDetailHeaderItemPresenter, TargetView extends View> extends ViewProxy<Presenter, TargetView> implements AppBarLayout.OnOffsetChangedListener {
    public BaseDetailHeaderItemViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Returns null when the type has no registered class or no layout id, with -1 marking a
     * missing id. Any reflective failure falls back to an unknown-type proxy built with the
     * caller's layoutId instead. Such failures include a class without the (BaseActivity, int)
     * constructor or a constructor that throws.
     */
    public static BaseDetailHeaderItemViewProxy create(int type, BaseActivity activity, int layoutId) {
        try {
            Class viewProxyClass = DetailActivity.sHeaderViewProxyClasses.get(type, null);
            if (viewProxyClass == null) {
                return null;
            }
            // The inflated item root (id detail_header_item) is the proxy's view; layoutId is only
            // used by the fallback in the catch block.
            int realLayoutId = DetailActivity.sHeaderLayoutIds.get(type, -1);
            if (realLayoutId == -1) {
                return null;
            }
            return (BaseDetailHeaderItemViewProxy) viewProxyClass.getConstructor(new Class[]{BaseActivity.class, Integer.TYPE}).newInstance(new Object[]{activity, Integer.valueOf(R.id.detail_header_item)});
        } catch (Exception e) {
            e.printStackTrace();
            return new DetailHeaderUnknownViewProxy(activity, layoutId);
        }
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }
}
