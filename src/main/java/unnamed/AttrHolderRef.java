/*
 * A mutable box holding one `AttrHolder` reference that callers read or replace.
 */
package unnamed;

public final class AttrHolderRef {
    public AttrHolder target;
}
