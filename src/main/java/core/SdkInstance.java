/*
 * Holds one caller's settings and its own Logger. It does not override equals or hashCode, so
 * InAppModule's maps tell two instances apart even when their fields are equal.
 */
package core;

import logging.Logger;

/**
 * The caller's handle: its app id, the in-app server's address and, for the encrypted instance,
 * the key its stored text is encrypted with (null for the unencrypted instance).
 */
public final class SdkInstance {
    public final String appId;
    public final String serverUrl;
    public final String storageKey;
    public final Logger logger = new Logger();

    public SdkInstance(String appId, String serverUrl, String storageKey) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.storageKey = storageKey;
    }
}
