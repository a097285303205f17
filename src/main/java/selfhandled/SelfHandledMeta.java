/*
 * Carries a self-handled campaign's id, name and type as plain strings; the constructor stores
 * them unchecked, so any may be null.
 */
package selfhandled;

public final class SelfHandledMeta {
    public final String campaignId;
    public final String campaignName;
    public final String campaignType;

    public SelfHandledMeta(String campaignId, String campaignName, String campaignType) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.campaignType = campaignType;
    }
}
