/* Stand-in of com.android.kwai.foundation.share.ISystemType (library not served), written from its
 * callers: the kind of media handed to the system share. */
package com.android.kwai.foundation.share;

public interface ISystemType {
    enum Type {
        IMG, VIDEO
    }
}
