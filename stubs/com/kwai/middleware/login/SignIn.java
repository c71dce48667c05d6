/*
 * A stand-in of the sign-in services (phone, Facebook, Google), written from what the login code
 * needs of them: no sign-in service can be reached here, so each request is recorded (requests)
 * and answered at once with an account token "<provider>:<account>" for the account set in
 * `account`, or with the cancel or error set in `outcome` ("cancel" or an error message), which
 * then goes back to null.
 */
package com.kwai.middleware.login;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class SignIn {
    public static final int PHONE = 1;
    public static final int FACEBOOK = 3;
    public static final int GOOGLE = 4;

    public interface Listener {
        void onToken(String accountToken);

        void onCancel(String message);

        void onError(Exception e);
    }

    public static final List<String> requests = new ArrayList<>();
    public static String account = "memes.user";
    public static String outcome;

    private SignIn() {
    }

    public static void signIn(Activity activity, int type, Listener listener) {
        String provider = type == PHONE ? "phone" : type == FACEBOOK ? "facebook"
                : type == GOOGLE ? "google" : "unknown";
        requests.add(provider + " from " + activity.getClass().getSimpleName());
        String result = outcome;
        outcome = null;
        if ("cancel".equals(result)) {
            listener.onCancel(provider + " sign-in cancelled");
        } else if (result != null) {
            listener.onError(new Exception(result));
        } else {
            listener.onToken(provider + ":" + account);
        }
    }
}
