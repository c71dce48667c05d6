/*
 * The reply of rest/n/notify/count/new: how many new notices the user has.
 */
package xyz.fenverio.lolita.business.main.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class NotifyCountBean extends BizBaseBean {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
