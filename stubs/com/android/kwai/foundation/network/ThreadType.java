/*
 * A stand-in of the kwai network library's ThreadType (where a callback is delivered), written from its callers.
 */
package com.android.kwai.foundation.network;

public enum ThreadType {
    Main, Background
}
