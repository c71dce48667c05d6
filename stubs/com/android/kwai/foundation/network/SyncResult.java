/*
 * A stand-in of the kwai network library's SyncResult (the answer of an @Sync call), written from its callers.
 */
package com.android.kwai.foundation.network;

public class SyncResult<T> {
    private final T result;
    private final Exception exception;

    public SyncResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
