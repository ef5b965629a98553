/*
 * Binds an IndexHandler to one fixed index, so running it passes that stored index to the
 * handler's onIndex.
 */
package unnamed;

public final class IndexRunnable implements Runnable {
    public final IndexHandler target;
    public final int index;

    public IndexRunnable(IndexHandler indexHandler, int index) {
        this.target = indexHandler;
        this.index = index;
    }

    @Override
    public final void run() {
        this.target.onIndex(this.index);
    }
}
