package unnamed;

import androidx.core.math.MathUtils;

public final class ClampedScroller {
  public int rampUpDuration;
  public long stopTime;
  public int rampDownDuration;
  public float stopValue;
  public int delay;
  public long pausedTime;
  public long startTime;

  public float startAlpha, endAlpha;

  public final float getValueAt(final long currentTime) {
    if (currentTime < startTime) {
      return 0f;
    }

    // A negative stopTime means not stopped. Once stopped, the value rises from 1 - stopValue to 1
    // over rampDownDuration.
    if (stopTime >= 0 && currentTime >= stopTime) {
      float variance = stopValue;
      float baseValue = 1 - variance;

      // Clamp progress to a range of 0 - 1
      float progress = (currentTime - stopTime) / (float) rampDownDuration;
      progress = MathUtils.clamp(progress, 0, 1);

      return baseValue + progress * variance;
    } else {
      // Clamp progress to a range of 0 - 1, then scale it to 0 - 0.5
      float progress = (currentTime - startTime) / (float) rampUpDuration;
      progress = MathUtils.clamp(progress, 0, 1);

      // Example: rampUpDuration 400 and 200 after startTime give 0.5 * 0.5 = 0.25.
      return progress * 0.5f;
    }
  }
}
