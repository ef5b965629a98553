/*
 * Holds a bundle path, an optional assets path and a function name as final fields, with value
 * equality and a readable toString.
 */
package unnamed;

/**
 * Describes the Dart execution entrypoint.
 *
 * <p>Immutable.
 */
public final class DartEntrypoint {
  public final String bundlePath;
  public final String assetsPath;
  public final String functionName;

  /**
   * This constructor always leaves assetsPath null.
   */
  public DartEntrypoint(String bundlePath, String functionName) {
    this.bundlePath = bundlePath;
    this.assetsPath = null;
    this.functionName = functionName;
  }

  public DartEntrypoint(
      String bundlePath, String assetsPath, String functionName) {
    this.bundlePath = bundlePath;
    this.assetsPath = assetsPath;
    this.functionName = functionName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DartEntrypoint that = (DartEntrypoint) o;

    // Equality and hashCode use only bundlePath and functionName, so two entrypoints that differ
    // only in assetsPath are equal. A null bundlePath or functionName makes equals and hashCode
    // throw NullPointerException.
    if (!bundlePath.equals(that.bundlePath))
      return false;
    return functionName.equals(that.functionName);
  }

  @Override
  public int hashCode() {
    int result = bundlePath.hashCode();
    result = 31 * result + functionName.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // With an empty delimiter, String.join just concatenates. For bundle "a" and function "main"
    // this yields "DartEntrypoint( bundle path: a, function: main )".
    return String.join("", new StringBuilder("DartEntrypoint( bundle path: ")
        .append(bundlePath).append(", function: "), functionName, " )");
  }
}
