/*
 * Builds the message that showDelayInApp logs with the throwable when it catches a failure. The
 * message names the payload's campaign id and is built only when the logger invokes it.
 */
package inapp.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import payload.CampaignPayload;

final class DelayExecutingLog extends Lambda<String> implements Function0<String> {
    final CampaignPayload payload;

    DelayExecutingLog(CampaignPayload payload) {
        super(0);
        this.payload = payload;
    }

    @Override
    public final String invoke() {
        return "showDelayInApp(): Executing for campaignId: " + this.payload.getCampaignId();
    }
}
