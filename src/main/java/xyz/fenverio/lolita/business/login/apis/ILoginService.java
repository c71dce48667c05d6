/*
 * The login calls of the app's server: trade a sign-in token (phone, Facebook or Google) for the
 * user and a session token; end the session.
 */
package xyz.fenverio.lolita.business.login.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * Path prefix shared by both calls below.
 */
@Path("rest/n/user")
public interface ILoginService extends IRpcService {

    /**
     * Trades the sign-in kind and the account token from the sign-in provider for a LoginBean,
     * delivered on the main thread. The returned ICancelFeature can cancel the call.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/login")
    @Post
    ICancelFeature login(@BodyParameter("type") int type,
            @BodyParameter("account_token") String accountToken,
            @CallThreadType(ThreadType.Main) Callback<LoginBean> callback);

    /**
     * Ends the session named by the session token. The reply is a plain BizBaseBean delivered on
     * the main thread.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/logout")
    @Post
    ICancelFeature logout(@BodyParameter("token") String token,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback);
}
