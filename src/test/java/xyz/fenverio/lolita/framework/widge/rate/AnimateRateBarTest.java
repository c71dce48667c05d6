/*
 * Taps the third star of a five-star AnimateRateBar built in code. The listener must receive 3,
 * not the index 2. Each star's second child must have alpha 0 up to the tapped star and alpha 1
 * after it.
 */
package xyz.fenverio.lolita.framework.widge.rate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimateRateBarTest {

  @Test
  public void tapFillsStarsUpToTheTappedOneAndReportsOneBased() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AnimateRateBar bar = new AnimateRateBar(activity, null);
    // A one-element array lets the lambda store the value it receives.
    int[] rated = {0};
    bar.setRateChangedListener(value -> rated[0] = value);

    bar.getChildAt(2).performClick();

    assertEquals(3, rated[0]);
    for (int i = 0; i < 5; i++) {
      ViewGroup star = (ViewGroup) bar.getChildAt(i);
      // The expected alpha is 0 for indexes 0 to 2 and 1 for indexes 3 and 4, compared with no
      // tolerance.
      assertEquals("outline of star " + i, i <= 2 ? 0f : 1f, star.getChildAt(1).getAlpha(), 0f);
    }
  }
}
