package unnamed;

/** Unidentified base class of ViewBaseImpl. */
public class ViewBase {
}
