/*
 * Reads a campaign's JSON into the fields that filing and selection use, falling back to
 * org.json's opt defaults for absent keys.
 */
package campaign;

import org.json.JSONObject;

import position.InAppPosition;

/**
 * What selection reads of a campaign: a nudge has a position, a triggered campaign a trigger;
 * expiry is epoch millis (0: none), delay is seconds and orientation PORTRAIT or LANDSCAPE
 * (null: any).
 */
public final class CampaignMeta {
    public final String campaignId;
    public final String type;
    public final InAppPosition position;
    public final Trigger trigger;
    public final int priority;
    public final long expiry;
    public final long delay;
    public final String orientation;

    public CampaignMeta(JSONObject json) {
        campaignId = json.optString("campaign_id");
        // Without a type the campaign counts as HTML, so InAppCache files it as general unless it
        // has a trigger or a position.
        type = json.optString("type", "HTML");
        // valueOf throws IllegalArgumentException for a name outside the enum, so an unknown
        // position fails the whole parse.
        position = json.has("position") ? InAppPosition.valueOf(json.optString("position")) : null;
        trigger = json.has("trigger") ? new Trigger(json.optJSONObject("trigger")) : null;
        // An absent priority, expiry or delay reads as 0: lowest priority, no expiry, no delay.
        priority = json.optInt("priority");
        expiry = json.optLong("expiry");
        delay = json.optLong("delay");
        orientation = json.has("orientation") ? json.optString("orientation") : null;
    }
}
