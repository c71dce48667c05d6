/*
 * Holds trace result statuses, each mapped to a fixed integer code.
 */
package xyz.fenverio.lolita.business.edit.video.trace;

public final class VideoTraceHelper {

  public enum STATUS {
    SUCCESS(0),
    ERROR(1),
    CANCEL(2);

    public int mStatus;

    STATUS(int status) {
      mStatus = status;
    }
  }
}
