/*
 * Hosts the super-mode screen: start() launches it, parseBundle() reacts to an incoming "msg"
 * extra, and initObjects() wires the developer-mode switch area and a returnable top bar, each as
 * a view proxy handed to its own presenter.
 */
package xyz.fenverio.lolita.business.superpage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.superpage.presenter.DeveloperPresenter;
import xyz.fenverio.lolita.business.superpage.viewproxy.DeveloperViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * 超级模式的界面，单独放在里面
 */
public class SuperPageActivity extends AppBaseActivity {
    /**
     * 启动
     *
     * @param source 上下文
     */
    public static void start(Context source) {
        Intent intent = new Intent(source, SuperPageActivity.class);
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added when the caller is the Application.
        if (source instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        source.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.super_page_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        // Runs only when extras are present: the "msg" text, or a fallback text when it is absent,
        // is shown as a toast, and setResultForNative(2) is called on the web router.
        if (bundle != null) {
            String passedString = bundle.getString("msg", "没取到");
            KwaiToast.info(this, passedString).show();

            KwaiWebRouter.setResultForNative(2);
        }
    }

    @Override
    public void initObjects() {
        // 切换开发者模式的区域
        DeveloperViewProxy developerViewProxy = new DeveloperViewProxy(this,
                R.id.super_change_developer_mode_btn);
        // Neither presenter is kept in a field here; each is only constructed around its view
        // proxy.
        new DeveloperPresenter(developerViewProxy);

        ReturnableTopBarViewProxy topBarViewProxy = new ReturnableTopBarViewProxy(this, R.id.super_topbar);
        topBarViewProxy.setCenterText("超级模式");
        new ReturnableTopBarPresenter(topBarViewProxy);
    }
}
