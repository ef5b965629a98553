package unnamed;

/**
 * A compiler-merged class told apart by kind, holding the object it was made for; kind 22 is the
 * legacy (before API 26) surface strategy of SurfaceHolderCallback, and FlutterViewHost keeps one
 * as its engine host.
 */
public final class ConfigRegistry implements SurfaceStrategy {
    public final int kind;
    /**
     * Untyped; what it holds depends on kind, as the class comment says.
     */
    public final Object owner;

    public ConfigRegistry(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
