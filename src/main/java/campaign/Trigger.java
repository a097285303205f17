/*
 * Parses a campaign's trigger object; absent conditions become an empty object, which
 * isTriggerMatched treats as a match on the event name alone.
 */
package campaign;

import org.json.JSONObject;

/**
 * The event that triggers a campaign, and the attribute values it must carry.
 */
public final class Trigger {
    public final String eventName;
    public final JSONObject conditions;

    public Trigger(JSONObject json) {
        eventName = json.optString("event_name");
        conditions = json.has("conditions") ? json.optJSONObject("conditions") : new JSONObject();
    }
}
