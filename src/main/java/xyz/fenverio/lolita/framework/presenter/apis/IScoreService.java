/*
 * Declares an RPC endpoint that posts one integer as the body parameter "score", under the
 * interface-level path prefix. The method returns void, so callers get no result back, and the
 * response goes through BizNetLogicRecognize.
 */
package xyz.fenverio.lolita.framework.presenter.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("/rest/n/score")
public interface IScoreService extends IRpcService {

    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/record")
    @Post
    void record(@BodyParameter("score") int score);
}
