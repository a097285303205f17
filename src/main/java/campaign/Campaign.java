/*
 * Wraps the CampaignMeta that filing and selection read; toString shows only the campaign id, as
 * Campaign(id).
 */
package campaign;

/**
 * A campaign as the in-app server's sync lists it.
 */
public final class Campaign {
    private final CampaignMeta campaignMeta;

    public Campaign(CampaignMeta campaignMeta) {
        this.campaignMeta = campaignMeta;
    }

    public final CampaignMeta getCampaignMeta() {
        return campaignMeta;
    }

    @Override
    public String toString() {
        return "Campaign(" + campaignMeta.campaignId + ")";
    }
}
