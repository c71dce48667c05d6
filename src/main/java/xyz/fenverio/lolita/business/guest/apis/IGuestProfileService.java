/*
 * Declares the RPC call that blocks a user. It is a POST to the relation block path, with the id
 * sent as the user_id body parameter, and it returns a handle that can cancel the request.
 */
package xyz.fenverio.lolita.business.guest.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

public interface IGuestProfileService extends IRpcService {

  /**
   * Blocks the given user.
   */
  @Post
  @Path("/rest/n/relation/block")
  ICancelFeature blacklistUser(
          @BodyParameter("user_id") String userId);
}
