/*
 * The server's answer to a login: the sign-in type (1 phone, 3 Facebook, 4 Google), the user id,
 * the session token and the user's info (name, gender, avatar addresses).
 */
package xyz.fenverio.lolita.business.login.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class LoginBean extends BizBaseBean {
    @SerializedName("type")
    private int type;
    /**
     * LoginHelper treats a null or empty user id as logged out.
     */
    @SerializedName("user_id")
    private String userId;
    /**
     * LoginHelper sends this value as the "token" common request parameter, passed through
     * String.valueOf, so a null token is sent as the text "null".
     */
    @SerializedName("token")
    private String token;
    /**
     * This can be null; LoginHelper.getCurrentUser then uses "" as the name.
     */
    @SerializedName("user_info")
    private UserInfo userInfo;

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Keep
    public static class UserInfo {
        @SerializedName("name")
        private String name;
        @SerializedName("gender")
        private String gender;
        /**
         * The server key is "headurls"; the list stays null when the key is absent.
         */
        @SerializedName("headurls")
        private List<AvatarBean> head;

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public List<AvatarBean> getHead() {
            return head;
        }
    }
}
