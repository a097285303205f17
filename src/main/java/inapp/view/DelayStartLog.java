/*
 * Builds the first message that showDelayInApp logs, naming the payload's campaign id. The string
 * is produced only when the logger invokes this lambda.
 */
package inapp.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import payload.CampaignPayload;

final class DelayStartLog extends Lambda<String> implements Function0<String> {
    final CampaignPayload payload;

    DelayStartLog(CampaignPayload payload) {
        super(0);
        this.payload = payload;
    }

    @Override
    public final String invoke() {
        return "showDelayInApp(): Executing for campaignId:" + this.payload.getCampaignId();
    }
}
