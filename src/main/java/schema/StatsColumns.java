/*
 * Holds the column names and create statement of INAPP_STATS; projection() lists name before
 * timestamp, so cursors built from it read the name at index 0.
 */
package schema;

/**
 * The INAPP_STATS table: what the in-app evaluations recorded.
 */
public final class StatsColumns {
    public static final String NAME = "name";
    public static final String TIMESTAMP = "timestamp";
    /**
     * IF NOT EXISTS lets DbAdapter run this on every open without failing on an existing table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS INAPP_STATS (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, timestamp INTEGER)";

    public static String[] projection() {
        return new String[] {NAME, TIMESTAMP};
    }
}
