/*
 * Adds nothing to AdapterBase and only passes the owner to the superclass.
 */
package unnamed;

public final class ContextMenuAdapter extends AdapterBase {
    public ContextMenuAdapter(AdapterOwner owner) {
        super(owner);
    }
}
