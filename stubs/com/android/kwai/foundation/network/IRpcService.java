/*
 * A stand-in of the kwai network library's IRpcService (the base of every service interface; a service becomes a proxy through
 * KwaiRpc.create), written from its callers.
 */
package com.android.kwai.foundation.network;

public interface IRpcService {

    /** Results of one call, delivered on the thread the @CallThreadType parameter asks for. */
    interface Callback<T> {
        void onSuccess(T result);

        /** data is the parsed reply when there was one (a server error), else null. */
        void onFailure(Exception e, T data);

        /** Runs after onSuccess (success true) or onFailure (false, also after a cancel). */
        void onComplete(boolean success);
    }

    class CallbackAdapter<T> implements Callback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e, T data) {
        }

        @Override
        public void onComplete(boolean success) {
        }
    }
}
