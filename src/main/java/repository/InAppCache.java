/*
 * Holds one SdkInstance's synced state. update replaces the config and files campaigns into
 * general, self-handled, per-position nudge and triggered lists. Three concurrent sets track shown
 * ids, nudges in progress and scheduled delayed ids. The lists are plain collections handed out
 * directly, so callers share them and can change them.
 */
package repository;

import campaign.Campaign;
import campaign.CampaignMeta;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import position.InAppPosition;

import settings.InAppConfig;

/**
 * One SdkInstance's synced config and campaigns, and what it has shown, has in progress and has
 * scheduled.
 */
public final class InAppCache {
    /**
     * Until the first update, the config is built from an empty JSON object.
     */
    private volatile InAppConfig config = new InAppConfig(new JSONObject());
    private final List<Campaign> generalCampaigns = new ArrayList<>();
    private final List<Campaign> selfHandledCampaigns = new ArrayList<>();
    private final Map<InAppPosition, List<Campaign>> nudgeCampaigns = new EnumMap<>(InAppPosition.class);
    final List<Campaign> triggeredCampaigns = new ArrayList<>();
    private final Set<String> shownCampaigns = ConcurrentHashMap.newKeySet();
    private final Set<String> nudgesInProgress = ConcurrentHashMap.newKeySet();
    private final Set<String> showingCampaigns = ConcurrentHashMap.newKeySet();
    /**
     * Epoch millis of the last markShown; 0 until a campaign is shown, and volatile so other
     * threads see it.
     */
    volatile long lastShownTime;

    /**
     * Files each synced campaign: a trigger makes it triggered, else a position a nudge, else its
     * type SELF_HANDLED a self-handled one; the rest are general.
     */
    final void update(InAppConfig config, List<Campaign> campaigns) {
        // The config is replaced, but the lists are appended to without clearing, so campaigns
        // from an earlier update stay.
        this.config = config;
        for (Campaign campaign : campaigns) {
            CampaignMeta meta = campaign.getCampaignMeta();
            // The order of checks decides for campaigns with several traits: one with both a
            // trigger and a position is filed only as triggered.
            if (meta.trigger != null) {
                triggeredCampaigns.add(campaign);
            } else if (meta.position != null) {
                // A list is created the first time a position is seen.
                nudgeCampaigns.computeIfAbsent(meta.position, position -> new ArrayList<>()).add(campaign);
            } else if ("SELF_HANDLED".equals(meta.type)) {
                selfHandledCampaigns.add(campaign);
            } else {
                generalCampaigns.add(campaign);
            }
        }
    }

    public final InAppConfig getConfig() {
        return config;
    }

    public final List<Campaign> getGeneralCampaigns() {
        return generalCampaigns;
    }

    public final List<Campaign> getSelfHandledCampaigns() {
        return selfHandledCampaigns;
    }

    public final Map<InAppPosition, List<Campaign>> getNudgeCampaigns() {
        return nudgeCampaigns;
    }

    /**
     * The delayed campaigns scheduled and not yet run.
     */
    public final Set<String> getShowingCampaigns() {
        return showingCampaigns;
    }

    public final boolean isCampaignShown(String campaignId) {
        // A nudge marked in progress counts as shown until clearNudgeInProgress removes it.
        return shownCampaigns.contains(campaignId) || nudgesInProgress.contains(campaignId);
    }

    public final void markNudgeInProgress(String campaignId) {
        nudgesInProgress.add(campaignId);
    }

    public final void clearNudgeInProgress(String campaignId) {
        nudgesInProgress.remove(campaignId);
    }

    public final void markShown(String campaignId) {
        shownCampaigns.add(campaignId);
        // InAppShowHandler calls this on the main thread right after adding the view, so the time
        // is when the view appeared.
        lastShownTime = System.currentTimeMillis();
    }
}
