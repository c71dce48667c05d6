/*
 * Reads the app server's result code from a reply: anything but 1 is a server error, reported
 * with the server's code and message.
 */
package xyz.fenverio.lolita.framework.net;

import com.android.kwai.foundation.network.core.ILogicRecognizer;
import com.google.gson.Gson;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

public class BizNetLogicRecognize implements ILogicRecognizer {

    @Override
    public Exception recognize(String body) {
        BizBaseBean bean;
        try {
            bean = new Gson().fromJson(body, BizBaseBean.class);
        } catch (RuntimeException e) {
            return e;
        }
        if (bean == null) {
            return new ServerException(0, "empty reply");
        }
        return bean.getResult() == 1 ? null
                : new ServerException(bean.getResult(), bean.getErrorMessage());
    }

    /** A reply whose result code is not 1. */
    public static class ServerException extends Exception {
        public final int result;

        public ServerException(int result, String message) {
            super(message);
            this.result = result;
        }
    }
}
