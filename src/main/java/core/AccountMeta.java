/*
 * Holds an app id for the app to read with a self-handled in-app.
 */
package core;

/**
 * The account an in-app belongs to, handed to the app with a self-handled in-app.
 */
public final class AccountMeta {
    public final String appId;

    public AccountMeta(String appId) {
        this.appId = appId;
    }
}
