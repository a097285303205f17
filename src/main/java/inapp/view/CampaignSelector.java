/*
 * Chooses one campaign from a list using the current time, the last-shown time and the config's
 * global delay, and tests whether a trigger matches an event. InAppValidator reuses selectCampaign
 * on a one-element list to recheck a single campaign.
 */
package inapp.view;

import android.content.Context;
import android.content.res.Configuration;

import campaign.Campaign;
import campaign.CampaignMeta;
import campaign.Trigger;

import core.Event;
import core.SdkInstance;

import java.util.Iterator;
import java.util.List;

import logging.Logger;

import org.json.JSONObject;

import settings.InAppConfig;

/**
 * Picks the campaign to show: none while the config's global delay since the last in-app runs,
 * else the highest priority among those not expired and made for the screen's orientation.
 */
public final class CampaignSelector {
    private static final String TAG = "InApp_7.0.0_CampaignSelector";
    private final SdkInstance sdkInstance;

    public CampaignSelector(SdkInstance sdkInstance) {
        this.sdkInstance = sdkInstance;
    }

    public final Campaign selectCampaign(List<Campaign> campaigns, long lastShownTime, InAppConfig config, Context context) {
        long now = System.currentTimeMillis();
        // globalDelay is in seconds: with 60, and an in-app shown 30 s ago, 30000 < 60000 and no
        // campaign is chosen.
        if (now - lastShownTime < config.globalDelay * 1000) {
            Logger.log$default(sdkInstance.logger, 0, null, () -> TAG + " selectCampaign() : global delay has not passed", 3, null);
            return null;
        }
        // Any orientation other than landscape, including undefined, counts as PORTRAIT.
        String orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT";
        Campaign selected = null;
        for (Campaign campaign : campaigns) {
            CampaignMeta meta = campaign.getCampaignMeta();
            boolean eligible = (meta.expiry == 0 || meta.expiry > now) && (meta.orientation == null || meta.orientation.equals(orientation));
            // The strict > keeps the earliest of equal priorities: with priorities 2, 5, 5 the
            // first campaign with 5 wins.
            if (eligible && (selected == null || meta.priority > selected.getCampaignMeta().priority)) {
                selected = campaign;
            }
        }
        // Null when the list is empty or no campaign is eligible.
        return selected;
    }

    /**
     * The trigger's event name is the event's, and each of its conditions has its value among the
     * attributes.
     */
    public final boolean isTriggerMatched(Trigger trigger, Event event, JSONObject attributes) {
        if (!trigger.eventName.equals(event.getName())) {
            return false;
        }
        for (Iterator<String> keys = trigger.conditions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values compare as strings, so a number 5 matches a condition "5"; a condition whose
            // key the attributes lack fails the match.
            if (!attributes.has(key) || !String.valueOf(attributes.opt(key)).equals(String.valueOf(trigger.conditions.opt(key)))) {
                return false;
            }
        }
        return true;
    }
}
