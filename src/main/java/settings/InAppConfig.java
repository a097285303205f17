/*
 * Parses the synced config once in the constructor; every field is fixed after that, though the
 * restricted list itself stays mutable.
 */
package settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import position.InAppPosition;

/**
 * The account's in-app config as the server syncs it; globalDelay is the least time, in seconds,
 * between two in-apps, and restrictedPositions the positions closed to nudges.
 */
public final class InAppConfig {
    public final boolean enabled;
    public final long globalDelay;
    public final List<InAppPosition> restrictedPositions = new ArrayList<>();

    public InAppConfig(JSONObject json) {
        // optBoolean gives false when the key is missing, so a config without "enabled" turns
        // in-apps off.
        enabled = json.optBoolean("enabled");
        // A missing global_delay reads as 0, which means no gap between in-apps.
        globalDelay = json.optLong("global_delay");
        JSONArray positions = json.optJSONArray("restricted_positions");
        for (int i = 0; positions != null && i < positions.length(); i++) {
            // A name that is not an InAppPosition constant makes valueOf throw
            // IllegalArgumentException, so the whole config fails to build.
            restrictedPositions.add(InAppPosition.valueOf(positions.optString(i)));
        }
    }
}
