package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Job node that links a child to its parent job; detachFromParent removes the node from the job's
 * state or handler list.
 */
public abstract class CoroutineJob extends JobNodeBase implements JobLike, ParentHandle, Incomplete {
    public ConnectionState job;

    @Override
    public final void detachFromParent() {
        // Retries until the state is no longer this node or a compare-and-set succeeds.
        ConnectionState job = getJob();
        while (true) {
            Object state = job.getState();
            // Any other state than a single node means there is nothing to remove from a handler
            // list.
            if (!(state instanceof CoroutineJob)) {
                // The job keeps a list of handlers: unlink this node from it.
                if ((state instanceof Incomplete) && ((Incomplete) state).getHandlerList() != null) {
                    while (true) {
                        Object next = getNext();
                        // Next is already marked removed, so another thread has unlinked this
                        // node.
                        if (next instanceof RemovedNode) {
                            JobNodeBase removedNode = ((RemovedNode) next).node;
                            return;
                        }
                        // A self link means the node is alone or already unlinked.
                        if (next == this) {
                            JobNodeBase self = (JobNodeBase) next;
                            return;
                        }
                        JobNodeBase nextNode = (JobNodeBase) next;
                        AtomicReferenceFieldUpdater removedRefUpdater = JobNodeBase.removedRefUpdater;
                        RemovedNode removed = (RemovedNode) removedRefUpdater.get(nextNode);
                        // Reuses one removal marker per node, so concurrent removers all install
                        // the same marker.
                        if (removed == null) {
                            removed = new RemovedNode(nextNode);
                            removedRefUpdater.set(nextNode, removed);
                        }
                        AtomicReferenceFieldUpdater nextUpdater;
                        do {
                            nextUpdater = JobNodeBase.nextUpdater;
                            // Swaps next for the marker only if it has not changed since it was
                            // read; on success, links are repaired past the removed node.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.repairLinks();
                                return;
                            }
                        } while (nextUpdater.get(this) == next);
                    }
                }
                return;
            }
            // A different single node is the job's handler, so this one is not attached.
            if (state != this) {
                return;
            }
            // This node is the job's only handler; replacing it with the empty state detaches it.
            CompletionHandlers completionHandlers = EmptyState.empty;
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
            do {
                atomicReferenceFieldUpdater = ConnectionState.stateUpdater;
                if (atomicReferenceFieldUpdater.compareAndSet(job, state, completionHandlers)) {
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(job) == state);
        }
    }

    public final ConnectionState getJob() {
        ConnectionState connectionState = this.job;
        if (connectionState != null) {
            return connectionState;
        }
        // Throws when job is read before it has been set.
        Intrinsics.B("job");
        throw null;
    }

    @Override
    public final HandlerList getHandlerList() {
        return null;
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }

    public JobHandle getParent() {
        return getJob();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(BinarySearch.hexAddress(this));
        sb.append("[job@");
        sb.append(BinarySearch.hexAddress(getJob()));
        sb.append("]");
        return sb.toString();
    }
}
