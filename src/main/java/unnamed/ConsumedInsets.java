/*
 * Supplies window insets that are already in the consumed state, built by reflection. The first
 * route copies the platform's hidden CONSUMED constant; if that fails, the second constructs
 * insets from an empty Rect. Each reflective lookup is attempted once and cached in static fields,
 * and the looked-up flags record that the attempt happened even when it failed. When both routes
 * fail, the insets field is null.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class ConsumedInsets extends InsetsImpl {
    public static Field consumedField;
    public static boolean consumedFieldLookedUp;
    public static Constructor insetsConstructor;
    public static boolean insetsConstructorLookedUp;
    /**
     * Built once for each instance at construction time, and may be null.
     */
    public final WindowInsets insets = obtainInsets();

    public ConsumedInsets() {
    }

    @Override // unnamed.InsetsImpl
    public InsetsCompat consumeSystemWindowInsets() {
        ensureNotConsumed();
        InsetsCompat compat = InsetsCompat.toCompat(null, this.insets);
        InsetsBuilder insetsBuilder = compat.builder;
        insetsBuilder.setSystemWindowInsets(null);
        insetsBuilder.setStableInsets(null);
        return compat;
    }

    private static WindowInsets obtainInsets() {
        if (!consumedFieldLookedUp) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException ignored) {
            }
            // Set even when the lookup threw, so a missing field is never searched for again.
            consumedFieldLookedUp = true;
        }
        Field field = consumedField;
        if (field != null) {
            try {
                WindowInsets consumedInsets = (WindowInsets) field.get(null);
                if (consumedInsets != null) {
                    // A copy is returned rather than the shared constant itself.
                    return new WindowInsets(consumedInsets);
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (!insetsConstructorLookedUp) {
            try {
                insetsConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException ignored) {
            }
            insetsConstructorLookedUp = true;
        }
        Constructor constructor = insetsConstructor;
        if (constructor != null) {
            try {
                return (WindowInsets) constructor.newInstance(new Rect());
            } catch (ReflectiveOperationException ignored) {
                // A failed construction returns null, with no further fallback.
                return null;
            }
        }
        return null;
    }
}
