package unnamed;

/** Unidentified value type that ResultHolder wraps. */
public class ResultValue {
}
