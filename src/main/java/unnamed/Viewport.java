package unnamed;

/** The unidentified viewport FlutterViewHost keeps a slot for. */
public final class Viewport {
}
