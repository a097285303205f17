/*
 * Holds the event name, attributes and device info of a triggered campaign's payload request, kept
 * as given.
 */
package payload;

import org.json.JSONObject;

/**
 * What a triggered campaign's payload request carries to the server.
 */
public final class PayloadContext {
    public final String eventName;
    public final JSONObject attributes;
    public final JSONObject deviceInfo;

    public PayloadContext(String eventName, JSONObject attributes, JSONObject deviceInfo) {
        this.eventName = eventName;
        this.attributes = attributes;
        this.deviceInfo = deviceInfo;
    }
}
