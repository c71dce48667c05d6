/*
 * The login screen's events: clicks, and each login's success, cancel or failure with the sign-in
 * type, the page that asked for the login and the time since the screen opened.
 */
package xyz.fenverio.lolita.business.login.log;

import com.android.kwai.event.KwaiEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginEventLogger {
    public static long sLoginStartTime;
    public static int sSourcePageId;

    public static void logLoginClick(int type) {
        log("login_click", type, null);
    }

    public static void logLoginSuccess(int type) {
        log("login_success", type, null);
    }

    public static void logLoginCancel(int type, String message) {
        log("login_cancel", type, message);
    }

    public static void logLoginFail(int type, Exception e) {
        log("login_fail", type, String.valueOf(e));
    }

    public static void logClick(String name, int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("index", index);
        params.put("source_page", sSourcePageId);
        KwaiEvent.getIns().trackEvent(name, params);
    }

    private static void log(String name, int type, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("source_page", sSourcePageId);
        params.put("cost", System.currentTimeMillis() - sLoginStartTime);
        if (message != null) {
            params.put("message", message);
        }
        KwaiEvent.getIns().trackEvent(name, params);
    }
}
