package unnamed;

/** Play services' internal remote call that TaskQueue.transact sends. */
public interface ServiceCall {
}
