/*
 * Adds a campaign name, a campaign type and JSON extras to a payload that the app renders itself.
 * The campaign type is a separate field from the inherited payload type, and the HTML stays in the
 * inherited field. All fields are set once in the constructor and only read afterwards.
 */
package payload;

import org.json.JSONObject;

/**
 * A payload of type SELF_HANDLED: the app shows it itself.
 */
public final class SelfHandledPayload extends CampaignPayload {
    private final String campaignName;
    private final String campaignType;
    private final JSONObject extras;

    public SelfHandledPayload(String campaignId, String type, String html, String campaignName, String campaignType, JSONObject extras) {
        super(campaignId, type, html);
        this.campaignName = campaignName;
        this.campaignType = campaignType;
        this.extras = extras;
    }

    public final String getCampaignName() {
        return campaignName;
    }

    public final String getCampaignType() {
        return campaignType;
    }

    public final JSONObject getExtras() {
        return extras;
    }
}
