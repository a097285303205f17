/*
 * Holds a query's projection, selection, grouping, order and limit, applying the default-argument
 * mask in its constructor.
 */
package database;

/**
 * A query's parts. The 8-argument constructor is the default-argument form: mask bits 4, 8, 16
 * and 32 take the defaults of groupBy, having, orderBy and limit (none; a limit below 1 is none).
 */
public final class QueryParams {
    public final String[] projection;
    public final String selection;
    public final String groupBy;
    public final String having;
    public final String orderBy;
    public final int limit;

    public QueryParams(String[] projection, String selection, String groupBy, String having, String orderBy, int limit, int mask, Object marker) {
        this.projection = projection;
        // Projection and selection have no mask bit and are always kept as passed.
        this.selection = selection;
        this.groupBy = (mask & 4) != 0 ? null : groupBy;
        this.having = (mask & 8) != 0 ? null : having;
        this.orderBy = (mask & 16) != 0 ? null : orderBy;
        // With mask 60, as the example passes, all four defaults apply: the three clauses become
        // null and limit becomes -1, whatever values were passed.
        this.limit = (mask & 32) != 0 ? -1 : limit;
    }
}
