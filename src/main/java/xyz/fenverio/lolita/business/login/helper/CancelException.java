package xyz.fenverio.lolita.business.login.helper;

/**
 * A sign-in the user cancelled: logged, never shown as a failure.
 */
public class CancelException extends Exception {
    public CancelException(String message) {
        super(message);
    }
}
