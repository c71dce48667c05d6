package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * 作品
 */
@Path("rest/n/photo/")
public interface IWorkService extends IRpcService {
    /**
     * 获取作品列表
     *
     * @param photoIds photoId 列表
     * @param callback 回调
     * @return 可取消请求的句柄
     */
    @Deserializer(WorkDeserializer.class)
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("getPhotos")
    @Post
    ICancelFeature fetchPhotos(@BodyParameter("photo_ids") String photoIds,
            @CallThreadType(ThreadType.Main) Callback<WorkListBean> callback);
}
