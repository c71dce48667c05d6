/*
 * The IM screen's user calls: names and heads of the users with conversations, and the
 * recommended users, a page at a time by cursor ("no_more" after the last).
 */
package xyz.fenverio.lolita.business.main.im.api;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/im/user")
public interface ImUserService extends IRpcService {

  /** @param userIds the users' ids joined with commas */
  @Path("/info")
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature getUserInfoById(@BodyParameter("user_ids") String userIds,
      @CallThreadType(ThreadType.Main) Callback<ImUserListBean> callback);

  /** @param onlyRecommend "true" on the screen of a user without conversations */
  @Path("/recommend")
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchRecommendUserMore(@BodyParameter("pcursor") String pcursor,
      @BodyParameter("only_recommend") String onlyRecommend,
      @CallThreadType(ThreadType.Main) Callback<ImUserListBean> callback);
}
