package unnamed;

import androidx.core.math.MathUtils;

public final class FadeAnimation {
  public int fadeInDuration;
  public long fadeOutStart;
  public int fadeOutDuration;
  public float targetAlpha;
  public int delay;
  public long pausedTime;
  public long startTime;

  public float startAlpha, endAlpha;

  public final float alphaAt(final long currentTime) {
    if (currentTime < startTime) {
      return 0f;
    }

    if (fadeOutStart >= 0 && currentTime >= fadeOutStart) {
      float variance = targetAlpha;
      float baseAlpha = 1 - variance;

      // Clamp progress to a range of 0 - 1
      float progress = (currentTime - fadeOutStart) / (float) fadeOutDuration;
      progress = MathUtils.clamp(progress, 0, 1);

      return baseAlpha + progress * variance;
    } else {
      // Clamp progress to a range of 0 - 1, then scale it to 0 - 0.5
      float progress = (currentTime - startTime) / (float) fadeInDuration;
      progress = MathUtils.clamp(progress, 0, 1);

      return progress * 0.5f;
    }
  }
}
