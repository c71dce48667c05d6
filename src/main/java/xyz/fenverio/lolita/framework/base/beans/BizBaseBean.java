/*
 * The common part of every reply of the app's server: the result code (1 is success) and the
 * server's error message.
 */
package xyz.fenverio.lolita.framework.base.beans;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BizBaseBean {
    @SerializedName("result")
    private int result;

    @SerializedName("error_msg")
    private String errorMessage;

    public int getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
