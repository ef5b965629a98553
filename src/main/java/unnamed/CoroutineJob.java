/*
 * A job node that is attached to a job, reports itself as always active and has no node list of
 * its own. detachFromParent removes this node from its job's list.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.NodeList;

public abstract class CoroutineJob extends JobNode {
    public final void detachFromParent() {
        getJob().removeNode$kotlinx_coroutines_core(this);
    }

    @Override
    public final NodeList getList() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    public Job getParent() {
        return getJob();
    }

    @Override
    public final String toString() {
        // The output has the form Name@1a2b[job@3c4d], with the node's hex address followed by its
        // job's hex address.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(DebugStringsKt.getHexAddress(this));
        sb.append("[job@");
        sb.append(DebugStringsKt.getHexAddress(getJob()));
        sb.append("]");
        return sb.toString();
    }
}
