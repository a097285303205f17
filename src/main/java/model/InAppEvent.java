/*
 * Holds one INAPP_V3 row; attributes is JSON text such as {"item":"shoes"}, and timestamp is epoch
 * millis.
 */
package model;

/**
 * A row of INAPP_V3.
 */
public final class InAppEvent {
    public final String name;
    public final String status;
    public final String attributes;
    public final long timestamp;

    public InAppEvent(String name, String status, String attributes, long timestamp) {
        this.name = name;
        this.status = status;
        this.attributes = attributes;
        this.timestamp = timestamp;
    }
}
