/*
 * Holds a list of display features and takes its equality, hash code and string form from that
 * list. toString joins the features with commas, so a list [a, b] gives "WindowLayoutInfo{
 * DisplayFeatures[a, b] }".
 */
package unnamed;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import java.util.List;

public final class WindowLayoutInfo {
    public final Object displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Equality needs the exact same class and an equal feature list.
        if (!WindowLayoutInfo.class.equals(other.getClass())) {
            return false;
        }
        return this.displayFeatures.equals(((WindowLayoutInfo) other).displayFeatures);
    }

    public final int hashCode() {
        return this.displayFeatures.hashCode();
    }

    public final String toString() {
        return CollectionsKt.joinToString((Collection) this.displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", -1, "...", null);
    }
}
