package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.detail.apis.bean.DeleteResponseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * 评论接口
 */
@Path("rest/n/photo/comment")
public interface ICommentService extends IRpcService {
    /**
     * 获取评论列表
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/list")
    @Post
    ICancelFeature fetchComments(@BodyParameter Map<String, String> params,
            @CallThreadType(ThreadType.Main) Callback<CommentsBean> callback);

    /**
     * 点赞
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/like")
    @Post
    ICancelFeature postLike(@BodyParameter("comment_id") String commentId,
            @BodyParameter("cancel") boolean isCancel);

    /**
     * 添加评论
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/add")
    @Post
    ICancelFeature addComments(@BodyParameter Map<String, String> params,
            @CallThreadType(ThreadType.Main) Callback<AddResponseBean> callback);

    /**
     * 删除评论
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/delete")
    @Post
    ICancelFeature deleteComments(@BodyParameter Map<String, String> params,
            @CallThreadType(ThreadType.Main) Callback<DeleteResponseBean> callback);
}
