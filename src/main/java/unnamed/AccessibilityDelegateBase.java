package unnamed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;

/**
 * androidx.core's AccessibilityDelegateCompat with its platform delegate in reach (private there).
 */
public class AccessibilityDelegateBase extends AccessibilityDelegateCompat {
    /**
     * One platform delegate per instance, created with it and never replaced.
     */
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();
}
