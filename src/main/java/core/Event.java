/*
 * Carries an event's name and attribute map; the map is kept as given, not copied, so later
 * changes to it show through.
 */
package core;

import java.util.Map;

/**
 * An event the app tracked, with its attributes.
 */
public final class Event {
    private final String name;
    private final Map<String, Object> attributes;

    public Event(String name, Map<String, Object> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public final String getName() {
        return name;
    }

    public final Map<String, Object> getAttributes() {
        return attributes;
    }
}
