package records;

/**
 * Named by InAppDataStore only; no member of it is called.
 */
public final class InAppRecord {
}
