package xyz.fenverio.lolita.business.main.pick.tabs.common.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * 素材库：分类与分类下的图片
 */
@Path("rest/n/pick/")
public interface IPickService extends IRpcService {

    /** The categories, with the first page of the default one. */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("navigator")
    @Post
    ICancelFeature loadPickNavData(@CallThreadType(ThreadType.Main) Callback<PickNavBean> callback);

    /** One page of a category's photos from the cursor ("" for the first page). */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("photos")
    @Post
    ICancelFeature fetchPhotos(@BodyParameter("count") int count,
            @BodyParameter("pcursor") String pcursor,
            @BodyParameter("nav_id") int navId,
            @CallThreadType(ThreadType.Main) Callback<PickPhotosBean> callback);
}
