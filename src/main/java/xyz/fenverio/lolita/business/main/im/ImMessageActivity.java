/*
 * Shows instant messages. launch starts the screen, and initObjects wires the top bar and message
 * presenters. Each onResume reads IM_EVER_SEND_FLAG from the "i_message" storage: when it is true
 * the conversation fragment fills the container, otherwise the recommendation fragment does. A
 * later resume swaps the fragment if the flag no longer matches its type. The screen slides in
 * from the right and slides back out to the right on finish.
 */
package xyz.fenverio.lolita.business.main.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImMessagePresenter;
import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class ImMessageActivity extends AppBaseActivity implements IBaseView {

    public static void launch(Context context) {
        Intent intent = new Intent(context, ImMessageActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from an Application
        // context rather than an Activity.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        ImTopBarViewProxy imTopBtnViewProxy = new ImTopBarViewProxy(this, R.id.im_message_topbar_view);
        // Both presenters are built only for their constructors' effects; no references are kept.
        new ImTopBarPresenter(imTopBtnViewProxy);

        new ImMessagePresenter(this);
    }

    @Override
    public boolean onBackPressedCall() {
        return true;
    }

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        // The screen enters from the right while the previous screen does not animate.
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // This is set right after super.finish so the closing animation slides out to the right.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean ever = StorageManager.getInstance("i_message").getBoolean("IM_EVER_SEND_FLAG", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment containerFrag = fragmentManager.findFragmentByTag("IM_FRAGMENT_CONTAINER");
        // On the first resume the fragment is chosen by the flag and tagged
        // "IM_FRAGMENT_CONTAINER" so later resumes can find it.
        if (null == containerFrag) {
            boolean shouldConversation = ever;
            String fragmentTag = "IM_FRAGMENT_CONTAINER";
            if (shouldConversation) {
                fragmentTransaction.add(R.id.im_fragment_container, new ImConversationFragment(), fragmentTag);
            } else {
                fragmentTransaction.add(R.id.im_fragment_container, new ImRecommendFragment(), fragmentTag);
            }
        } else {
            // A swap happens only when the current type disagrees with the flag. For example, if
            // recommendations are showing and the flag has become true, a conversation fragment is
            // used; a matching type is left alone.
            if (containerFrag instanceof ImConversationFragment && !ever) {
                fragmentTransaction.replace(R.id.im_fragment_container, new ImRecommendFragment(), "IM_FRAGMENT_CONTAINER");
            } else if (containerFrag instanceof ImRecommendFragment && ever) {
                fragmentTransaction.replace(R.id.im_fragment_container, new ImConversationFragment(), "IM_FRAGMENT_CONTAINER");
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.im_activity_layout;
    }
}
