/*
 * A view model base that owns a CloseableTagStore. On clear, it closes every tagged and untagged
 * closeable in the store once, and then calls the onCleared hook. Subclasses override onCleared
 * for their own teardown.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

import java.util.Iterator;

public abstract class ViewModelBase extends ViewModel {
    public final CloseableTagStore tagStore = new CloseableTagStore();

    public final void clear() {
        CloseableTagStore closeableTagStore = this.tagStore;
        // The closed flag is set before anything is closed, so a second clear skips the closing
        // but still calls onCleared.
        if (closeableTagStore != null && !closeableTagStore.closed) {
            closeableTagStore.closed = true;
            synchronized (closeableTagStore.lock) {
                Iterator it = closeableTagStore.map.values().iterator();
                while (it.hasNext()) {
                    CloseableTagStore.closeQuietly((AutoCloseable) it.next());
                }
                Iterator closeableIterator = closeableTagStore.closeables.iterator();
                while (closeableIterator.hasNext()) {
                    CloseableTagStore.closeQuietly((AutoCloseable) closeableIterator.next());
                }
                // Only the untagged list is emptied; the tagged map keeps its entries.
                closeableTagStore.closeables.clear();
            }
        }
        onCleared();
    }

    public void onCleared() {
    }
}
