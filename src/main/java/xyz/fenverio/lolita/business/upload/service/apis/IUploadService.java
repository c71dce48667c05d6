/* The upload call of the app's server: the media file and its cover, sent as a multipart form. */
package xyz.fenverio.lolita.business.upload.service.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.io.File;

import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * The service is rooted at rest/n/upload, and upload posts to /work under it. Each argument
 * becomes a named body field, and the two Files become file parts. Responses pass through
 * BizNetLogicRecognize, and the callback runs on the main thread. The returned ICancelFeature lets
 * a caller cancel the request.
 */
@Path("rest/n/upload")
public interface IUploadService extends IRpcService {

    /** type: the Feed.Photo.Type ordinal; duration in seconds. */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/work")
    @Post
    ICancelFeature upload(@BodyParameter("type") int type, @BodyParameter("caption") String caption,
            @BodyParameter("width") int width, @BodyParameter("height") int height,
            @BodyParameter("duration") double duration, @BodyParameter("file") File file,
            @BodyParameter("cover") File cover,
            @CallThreadType(ThreadType.Main) Callback<UploadBean> callback);
}
