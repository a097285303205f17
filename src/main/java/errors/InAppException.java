package errors;

/**
 * Named by InAppDataStore only: a failure to read the stored in-app config.
 */
public final class InAppException extends Exception {
}
