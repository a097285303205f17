/*
 * Builds the log message saying the in-app module is disabled, so the payload's campaign cannot be
 * shown. showDelayInApp passes it to the logger, and the text is built only when the logger
 * invokes it.
 */
package inapp.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import payload.CampaignPayload;

final class DelayDisabledLog extends Lambda<String> implements Function0<String> {
    final CampaignPayload payload;

    DelayDisabledLog(CampaignPayload payload) {
        super(0);
        this.payload = payload;
    }

    @Override
    public final String invoke() {
        return "showDelayInApp(): Module disabled. Cannot show campaign: " + this.payload.getCampaignId() + ".";
    }
}
