/*
 * A BleEvent carrying a write status int. Equality and hashCode depend only on status, and
 * toString starts with "Written(status=", then status, then ")".
 */
package unnamed;

public final class WrittenResult implements BleEvent {
  public final int status;

  public WrittenResult(int status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof WrittenResult))
      return false;
    WrittenResult other = (WrittenResult) o;
    return status == other.status;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(status);
  }

  @Override
  public String toString() {
    return ArrayFactory.appendIntAndBuild(new StringBuilder("Written(status="), status,
        ")");
  }
}
