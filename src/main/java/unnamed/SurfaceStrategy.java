package unnamed;

/** The way SurfaceHolderCallback's surface is handled (legacy before API 26, or current); unidentified, it has no members called. */
public interface SurfaceStrategy {
}
