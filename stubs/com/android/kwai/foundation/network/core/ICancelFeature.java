/*
 * A stand-in of the kwai network library's ICancelFeature (the handle a call returns), written from its callers.
 */
package com.android.kwai.foundation.network.core;

public interface ICancelFeature {
    void cancel();

    boolean isCanceled();
}
