/*
 * A shared singleton marker for the active, not yet completed state, shown as Active.
 */
package unnamed;

import kotlinx.coroutines.NotCompleted;

public final class ActiveStatus implements NotCompleted {
    public static final ActiveStatus INSTANCE = new ActiveStatus();

    @Override
    public final String toString() {
        return "Active";
    }
}
