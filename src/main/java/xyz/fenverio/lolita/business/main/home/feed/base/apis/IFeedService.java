/*
 * The feed calls of the app's server: the hot list of a tab, the follow tab's works and
 * recommended users, a user's works, like, follow and delete.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/feed")
public interface IFeedService extends IRpcService {

    /** params: tab_id and target_url; each call answers the tab's next batch. */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/hot")
    @Post
    ICancelFeature fetchHot(@BodyParameter("") Map<String, Object> params,
            @CallThreadType(ThreadType.Main) Callback<FeedListBean> callback);

    /** The followed users' works from pcursor ("" for the first page), and, when those are none,
     * the recommended users. */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/follow")
    @Post
    ICancelFeature fetchFollow(@BodyParameter("pcursor") String pcursor,
            @CallThreadType(ThreadType.Main) Callback<FeedListBean> callback);

    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/user")
    @Post
    ICancelFeature fetchUserPosts(@BodyParameter("user_id") String userId,
            @BodyParameter("pcursor") String pcursor, @BodyParameter("count") int count,
            @CallThreadType(ThreadType.Main) Callback<FeedListBean> callback);

    /** cancel: the work was liked before this tap. */
    @Path("/like")
    @Post
    void postLike(@BodyParameter("photo_id") String photoId, @BodyParameter("cancel") boolean cancel);

    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/delete")
    @Post
    ICancelFeature deleteSinglePicture(@BodyParameter("photo_id") String photoId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback);

    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/follow/add")
    @Post
    ICancelFeature follow(@BodyParameter("user_id") String userId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback);

    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/follow/remove")
    @Post
    ICancelFeature unfollow(@BodyParameter("user_id") String userId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback);
}
