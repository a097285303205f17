/*
 * Holds one INAPP_STATS row: a stat name such as EVALUATION_STARTED and a time in epoch millis.
 */
package model;

/**
 * A row of INAPP_STATS.
 */
public final class InAppStat {
    public final String name;
    public final long timestamp;

    public InAppStat(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
