/*
 * Builds the message logged in showDelayInApp's finally step. It names the campaign id that is
 * about to be removed from the cache of showing campaigns.
 */
package inapp.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import payload.CampaignPayload;

final class DelayRemoveLog extends Lambda<String> implements Function0<String> {
    final CampaignPayload payload;

    DelayRemoveLog(CampaignPayload payload) {
        super(0);
        this.payload = payload;
    }

    @Override
    public final String invoke() {
        return "showDelayInApp(): Remove campaignId:" + this.payload.getCampaignId() + " from cache";
    }
}
