/*
 * Holds an SQL string fixed at construction, plus a mutable last row id and last name.
 */
package unnamed;

public final class StatementInfo {
    public long lastRowId;
    public String lastName;
    public final String sql;

    public StatementInfo(String sql) {
        this.sql = sql;
    }
}
