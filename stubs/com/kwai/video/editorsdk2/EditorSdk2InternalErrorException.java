/* Stand-in of the editor SDK's checked error, written from its callers. */
package com.kwai.video.editorsdk2;

public class EditorSdk2InternalErrorException extends Exception {
    public EditorSdk2InternalErrorException(String message) {
        super(message);
    }
}
