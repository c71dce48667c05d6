/*
 * Plain JUnit checks of FrameSelectorPresenter's two static clamping helpers, with no Android
 * runtime involved.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;

/** A selection's length stays within 3..60 s, and frame indexes outside the strip clamp to its ends. */
public class FrameSelectorRulesTest {
  @Test
  public void durationAndIndexAreClamped() {
    // Each result matches the second argument minus the first, clamped to 3..60: 75 − 5 = 70
    // becomes 60, and 11 − 10 = 1 becomes 3.
    assertEquals(60.0, FrameSelectorPresenter.clampDurationByConfigLimit(5, 75), 1e-9);
    assertEquals(3.0, FrameSelectorPresenter.clampDurationByConfigLimit(10, 11), 1e-9);
    // 15 − 2.5 = 12.5 already lies within the range, so it comes back unchanged.
    assertEquals(12.5, FrameSelectorPresenter.clampDurationByConfigLimit(2.5, 15), 1e-9);
    List<FrameBean> frames = Arrays.asList(new FrameBean(0, 0, 1), new FrameBean(1, 1, 2), new FrameBean(2, 2, 3));
    // With three frames, index 3 clamps to the last index, 2, and −1 clamps to 0.
    assertEquals(2, FrameSelectorPresenter.clampIndex(frames, 3));
    assertEquals(0, FrameSelectorPresenter.clampIndex(frames, -1));
    assertEquals(1, FrameSelectorPresenter.clampIndex(frames, 1));
  }
}
