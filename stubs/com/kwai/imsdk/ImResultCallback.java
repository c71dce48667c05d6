/* Stand-in of the IM SDK's result callback (its messaging server cannot be had), written from its
 * callers. Called on the main thread. */
package com.kwai.imsdk;

public interface ImResultCallback<T> {
    void onSuccess(T result);

    void onError(int errCode, String msg);
}
