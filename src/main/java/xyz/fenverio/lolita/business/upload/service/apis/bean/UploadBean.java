/* The server's answer to an upload: the new work. */
package xyz.fenverio.lolita.business.upload.service.apis.bean;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

public class UploadBean extends BizBaseBean {
    private Feed data;

    public Feed getData() {
        return data;
    }
}
