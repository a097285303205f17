/*
 * Pairs a self-handled in-app's payload text with its extras object, both stored as given.
 */
package selfhandled;

import org.json.JSONObject;

public final class SelfHandledContent {
    public final String payload;
    public final JSONObject extras;

    public SelfHandledContent(String payload, JSONObject extras) {
        this.payload = payload;
        this.extras = extras;
    }
}
