/*
 * Stateless checks run before an in-app is shown, each reaching the instance's repository or cache
 * through InAppModule. They cover whether in-apps are enabled, whether a campaign is delayed or
 * still eligible, and the merging of attributes for trigger matching. It also records an
 * evaluation start in storage.
 */
package inapp.view;

import android.content.Context;

import campaign.Campaign;

import core.SdkInstance;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Iterator;

import logging.Logger;

import model.InAppStat;

import org.json.JSONException;
import org.json.JSONObject;

import payload.CampaignPayload;

import repository.InAppRepository;

public final class InAppValidator {
    private static final String TAG = "InApp_7.0.0_InAppValidator";

    public static final boolean canShowInApp(Context context, SdkInstance sdkInstance) {
        boolean enabled = InAppModule.INSTANCE.getRepository(context, sdkInstance).isInAppEnabled();
        if (!enabled) {
            Logger.log$default(sdkInstance.logger, 0, null, () -> TAG + " canShowInApp() : in-apps are disabled", 3, null);
        }
        return enabled;
    }

    /**
     * Records in the instance's INAPP_STATS that an evaluation started.
     */
    public static final void onEvaluationStarted(Context context, SdkInstance sdkInstance) throws GeneralSecurityException {
        InAppRepository repository = InAppModule.INSTANCE.getRepository(context, sdkInstance);
        // The stat goes through the repository's mapper, so on an instance with a storage key its
        // name is stored encrypted.
        repository.dbAdapter.insert("INAPP_STATS", repository.mapper.statValues(new InAppStat("EVALUATION_STARTED", System.currentTimeMillis())));
    }

    public static final boolean isDelayedInApp(Campaign campaign) {
        // Delay is in seconds; 0 or below means the campaign shows at once.
        return campaign.getCampaignMeta().delay > 0;
    }

    /**
     * The selection rules again, on this one campaign, now.
     */
    public static final boolean isCampaignEligible(Context context, SdkInstance sdkInstance, Campaign campaign, CampaignPayload payload) {
        long lastShownTime = InAppModule.INSTANCE.getRepository(context, sdkInstance).getLastShownTime();
        // With a one-element list priority plays no part. The result is null only if the global
        // delay has not passed, the campaign has expired, or its orientation differs from the
        // screen's.
        boolean eligible = new CampaignSelector(sdkInstance).selectCampaign(Collections.singletonList(campaign), lastShownTime, InAppModule.INSTANCE.getCache(sdkInstance).getConfig(), context) != null;
        if (!eligible) {
            Logger.log$default(sdkInstance.logger, 0, null, () -> TAG + " isCampaignEligible() : " + payload.getCampaignId() + " is no longer eligible", 3, null);
        }
        return eligible;
    }

    /**
     * The context's attributes with the event's over them.
     */
    public static final JSONObject mergeAttributes(JSONObject eventAttributes, JSONObject contextAttributes) throws JSONException {
        // Copying through toString leaves contextAttributes unchanged.
        JSONObject merged = new JSONObject(contextAttributes.toString());
        for (Iterator<String> keys = eventAttributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // put replaces any context value of the same name: a context locale en_US and an event
            // locale fr give fr.
            merged.put(key, eventAttributes.get(key));
        }
        return merged;
    }
}
