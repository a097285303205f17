/*
 * Syncs one app's in-app config and campaigns from the server into the shared InAppCache during
 * construction, then answers reads from that cache and fetches single campaign payloads on demand.
 * Both network paths go through post, which sends a JSON body to serverUrl plus a path and gives
 * null for any non-200 answer. A null there means the server refused, while transport and parse
 * errors surface as exceptions that each caller logs and absorbs. The database adapter and mapper
 * are built before the sync, so they exist even when the sync fails.
 */
package repository;

import android.content.Context;

import campaign.Campaign;
import campaign.CampaignMeta;

import core.SdkInstance;

import inapp.migration.InAppMapper;
import inapp.view.InAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payload.CampaignPayload;
import payload.PayloadContext;
import payload.SelfHandledPayload;

import settings.InAppConfig;

import storage.DbAdapter;

/**
 * One SdkInstance's in-app data: what the in-app server syncs into the cache when the repository
 * is created, campaign payloads fetched from the server, and the instance's database with its
 * mapper.
 */
public final class InAppRepository {
    private static final String TAG = "InApp_7.0.0_InAppRepository";
    private final SdkInstance sdkInstance;
    private final InAppCache cache;
    public final DbAdapter dbAdapter;
    public final InAppMapper mapper;

    public InAppRepository(Context context, SdkInstance sdkInstance, InAppCache cache) {
        this.sdkInstance = sdkInstance;
        this.cache = cache;
        dbAdapter = new DbAdapter(context, sdkInstance);
        mapper = new InAppMapper(context, sdkInstance);
        InAppUtils.INSTANCE.setAppId(sdkInstance.appId);
        // The sync runs on the calling thread inside the constructor, and network and parse errors
        // are only logged, so construction never fails for them and the cache keeps whatever it
        // held.
        try {
            JSONObject response = post("/v1/sync", new JSONObject().put("app_id", sdkInstance.appId));
            if (response == null) {
                sdkInstance.logger.log(2, null, () -> TAG + " sync : the server knows no app " + sdkInstance.appId);
                return;
            }
            // getJSONObject and getJSONArray throw on a missing key, which jumps past
            // cache.update, so a partial response never reaches the cache.
            InAppConfig config = new InAppConfig(response.getJSONObject("config"));
            JSONArray array = response.getJSONArray("campaigns");
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                campaigns.add(new Campaign(new CampaignMeta(array.getJSONObject(i))));
            }
            // The cache is updated first, and restricted positions are applied only after a sync
            // that fully succeeded.
            cache.update(config, campaigns);
            InAppUtils.INSTANCE.restrictPositions(config.restrictedPositions);
        } catch (IOException | JSONException e) {
            sdkInstance.logger.log(1, e, () -> TAG + " sync : ");
        }
    }

    /**
     * Null when the network is unavailable, in-apps are disabled, or the server has no payload
     * for this campaign.
     */
    public final CampaignPayload buildPayload(Campaign campaign, String appId, InAppConfig config, boolean networkAvailable, PayloadContext payloadContext) {
        // These are checked before any request, so an offline or disabled call never touches the
        // network; the config passed in decides here, not the cached one.
        if (!networkAvailable || !config.enabled) {
            return null;
        }
        try {
            JSONObject request = new JSONObject().put("app_id", appId).put("campaign_id", campaign.getCampaignMeta().campaignId);
            if (payloadContext != null) {
                // org.json's put removes a key whose value is null, so a context with null
                // attributes or device info sends no such key.
                request.put("event_name", payloadContext.eventName).put("attributes", payloadContext.attributes).put("device_info", payloadContext.deviceInfo);
            }
            JSONObject json = post("/v1/payload", request);
            if (json == null) {
                return null;
            }
            // campaign_id and type are required, and a missing one throws into the catch below;
            // html alone falls back to null.
            String campaignId = json.getString("campaign_id");
            String type = json.getString("type");
            String html = json.optString("html", null);
            // Only the exact, case-sensitive type SELF_HANDLED builds the richer payload; there a
            // missing name or campaign type becomes an empty string and missing extras become
            // null.
            return "SELF_HANDLED".equals(type)
                    ? new SelfHandledPayload(campaignId, type, html, json.optString("campaign_name"), json.optString("campaign_type"), json.optJSONObject("extras"))
                    : new CampaignPayload(campaignId, type, html);
        } catch (IOException | JSONException e) {
            sdkInstance.logger.log(1, e, () -> TAG + " buildPayload() : ");
            return null;
        }
    }

    /**
     * Reads the cached config, which the constructor's sync replaces only on success.
     */
    public final boolean isInAppEnabled() {
        return cache.getConfig().enabled;
    }

    /**
     * Matches the trigger's event name exactly and case-sensitively, and every cached triggered
     * campaign must carry a trigger with an event name; the result is a new list, empty when
     * nothing matches.
     */
    public final List<Campaign> getTriggeredCampaigns(String eventName) {
        List<Campaign> campaigns = new ArrayList<>();
        for (Campaign campaign : cache.triggeredCampaigns) {
            if (campaign.getCampaignMeta().trigger.eventName.equals(eventName)) {
                campaigns.add(campaign);
            }
        }
        return campaigns;
    }

    public final long getLastShownTime() {
        return cache.lastShownTime;
    }

    /**
     * Posts the JSON body to the in-app server; null when it answers other than 200.
     */
    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sdkInstance.serverUrl + path).openConnection();
        try {
            // Asking for output makes HttpURLConnection send a POST, and the body must be written
            // before getResponseCode, which sends the request.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A non-200 answer returns null without reading the body; the finally block
            // disconnects on every path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
