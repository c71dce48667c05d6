/* A stand-in of com.yxcorp.gifshow.log's SafeRunnable, written from its callers: a Runnable whose
 * doRun failure is printed instead of thrown. */
package com.yxcorp.gifshow.log.utils;

public abstract class SafeRunnable implements Runnable {
  @Override
  public final void run() {
    try {
      doRun();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public abstract void doRun();
}
