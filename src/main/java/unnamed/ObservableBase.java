package unnamed;

/** The base class of DefaultTransferState; nothing calls a member of it. */
public abstract class ObservableBase {
}
