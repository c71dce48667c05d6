/*
 * Carries a selected time range as start and end seconds plus its duration.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

public final class RangeBean {

  public double duration;
  public double startSeconds;
  public double endSeconds;

  public RangeBean(double duration, double startSeconds, double endSeconds) {
    this.duration = duration;
    this.startSeconds = startSeconds;
    this.endSeconds = endSeconds;
  }
}
