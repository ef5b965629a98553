/*
 * Immutable wrapper that holds a single ResultValue reference.
 */
package unnamed;

public final class ResultHolder {
  public final ResultValue value;

  public ResultHolder(ResultValue value) {
    this.value = value;
  }
}
