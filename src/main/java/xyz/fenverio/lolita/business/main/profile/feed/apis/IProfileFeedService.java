/*
 * Declares the RPC that fetches one page of a user's works. The user id, page cursor and page size
 * go in the POST body, and the reply is parsed into FeedListBean and delivered to the callback on
 * the main thread.
 */
package xyz.fenverio.lolita.business.main.profile.feed.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/** A user's works, newest first, paged by cursor (an empty pcursor in the answer: no more). */
@Path("rest/n/feed")
public interface IProfileFeedService extends IRpcService {

    /**
     * An empty pcursor asks for the first page. The returned ICancelFeature is the handle for
     * cancelling the call.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/user")
    @Post
    ICancelFeature fetchUserPosts(@BodyParameter("user_id") String userId,
            @BodyParameter("pcursor") String pcursor, @BodyParameter("count") int count,
            @CallThreadType(ThreadType.Main) Callback<FeedListBean> callback);
}
