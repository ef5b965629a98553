package unnamed;

/** Unidentified key class that ExtendedBaseKey extends. */
public class BaseKey {
}
