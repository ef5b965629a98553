/*
 * Builds a table from Bitmap.CompressFormat ordinals to case numbers: PNG maps to 1, WEBP to 2,
 * and every other format stays 0. Each NoSuchFieldError is caught so the table still builds if a
 * constant is absent at runtime.
 */
package unnamed;

import android.graphics.Bitmap;

/** Switch map from {@link Bitmap.CompressFormat} ordinals to case numbers. */
public abstract class BitmapFormatMap {
  public static final int[] $SwitchMap$android$graphics$Bitmap$CompressFormat;

  static {
    int[] map = new int[Bitmap.CompressFormat.values().length];
    try {
      map[Bitmap.CompressFormat.PNG.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      map[Bitmap.CompressFormat.WEBP.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$android$graphics$Bitmap$CompressFormat = map;
  }
}
