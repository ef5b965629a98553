package unnamed;

/** The unidentified collector that SuspendResumeState keeps across a suspension. */
public interface Collector {
}
