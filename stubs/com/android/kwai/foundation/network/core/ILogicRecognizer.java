/*
 * A stand-in of the kwai network library's logic recognizer contract: the class named by @LogicRecognize, written from its callers.
 */
package com.android.kwai.foundation.network.core;

public interface ILogicRecognizer {
    /** Returns the error the reply body reports, or null when the call succeeded. */
    Exception recognize(String body);
}
