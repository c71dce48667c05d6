/*
 * Passes two exceptions to CrashExceptionHandler.onCaughtException. A DeadObjectException must
 * return quietly. An IllegalStateException must come back out as the very same instance, as
 * assertSame checks.
 */
package xyz.fenverio.lolita.memes;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.DeadObjectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashExceptionHandlerTest {

  @Test
  public void deadBinderIsSwallowedOtherCrashesAreRethrown() throws Throwable {
    CrashExceptionHandler handler = new CrashExceptionHandler();
    handler.onCaughtException(Thread.currentThread(), new DeadObjectException(), false, false);

    IllegalStateException crash = new IllegalStateException("boom");
    try {
      handler.onCaughtException(Thread.currentThread(), crash, false, true);
      // Reached only if the call returns instead of rethrowing.
      fail();
    } catch (IllegalStateException e) {
      assertSame(crash, e);
    }
  }
}
