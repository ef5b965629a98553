package unnamed;

/** Unidentified base class of DefaultTransferState; it has no members of its own. */
public class ObservableBase {
}
