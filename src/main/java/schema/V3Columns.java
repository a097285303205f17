/*
 * Holds the column names and create statement of INAPP_V3; projection() lists name, status,
 * attributes and timestamp in that order, so a cursor built from it reads the name at index 0.
 */
package schema;

/**
 * The INAPP_V3 table: stored in-app events.
 */
public final class V3Columns {
    public static final String NAME = "name";
    public static final String STATUS = "status";
    public static final String ATTRIBUTES = "attributes";
    public static final String TIMESTAMP = "timestamp";
    /**
     * IF NOT EXISTS makes this safe to run on every DbAdapter construction.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS INAPP_V3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, status TEXT, attributes TEXT, timestamp INTEGER)";

    public static String[] projection() {
        return new String[] {NAME, STATUS, ATTRIBUTES, TIMESTAMP};
    }
}
