/* A stand-in of the com.android.kwai.event library's TaskEventLogger, written from its callers: the
 * builder of a task event. */
package com.android.kwai.event.impl.superset.logger.impl;

public class TaskEventLogger extends BaseEventLogger<TaskEventLogger> {
  public TaskEventLogger() {
    super("task");
  }
}
