package unnamed;

/** Unidentified callback interface that DispatchCallback extends. */
public interface BaseCallback {
}
