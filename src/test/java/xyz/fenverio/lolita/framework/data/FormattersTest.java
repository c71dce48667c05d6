package xyz.fenverio.lolita.framework.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattersTest {

  @Test
  public void countsShortenToOneCutDecimalWithUnit() {
    assertEquals("999", CountFormatter.format(999));
    assertEquals("1K", CountFormatter.format(1000));
    assertEquals("1.2K", CountFormatter.format(1299));
    assertEquals("999.9K", CountFormatter.format(999_999));
    assertEquals("1M", CountFormatter.format(1_000_000));
    assertEquals("12.3M", CountFormatter.format(12_345_678));
    assertEquals("2.1B", CountFormatter.format(Integer.MAX_VALUE));
  }

  @Test
  public void durationsInMillisecondsShowMinutesAndHoursFromAnHourOn() {
    assertEquals("00:15", DurationFormatter.format("15000"));
    assertEquals("59:59", DurationFormatter.format(3_599_999L));
    assertEquals("1:02:05", DurationFormatter.format("3725000"));
    assertEquals("00:00", DurationFormatter.format(""));
  }
}
