/*
 * Holds a campaign's id, type and HTML for display; the class is not final so SelfHandledPayload
 * can extend it. InAppShowHandler loads the HTML and tags the view with the id.
 */
package payload;

/**
 * The content of one campaign as the in-app server returns it.
 */
public class CampaignPayload {
    private final String campaignId;
    private final String type;
    private final String html;

    public CampaignPayload(String campaignId, String type, String html) {
        this.campaignId = campaignId;
        this.type = type;
        this.html = html;
    }

    public final String getCampaignId() {
        return campaignId;
    }

    public final String getType() {
        return type;
    }

    public final String getHtml() {
        return html;
    }
}
