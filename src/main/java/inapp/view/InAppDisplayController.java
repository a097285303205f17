/*
 * Prepares the activity's nudge layer and schedules delayed campaigns for one SdkInstance, and
 * owns that instance's InAppShowHandler. Both methods work through posts to the main looper, so a
 * nudge's showInApp posted after prepareNudgeDisplay finds the layer already in place.
 */
package inapp.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import campaign.Campaign;

import common.HandlerProvider;

import core.SdkInstance;

import listener.InAppListener;

import payload.CampaignPayload;

public final class InAppDisplayController {
    /**
     * The tag InAppShowHandler looks up on the decor view to find the nudge layer.
     */
    static final String NUDGE_CONTAINER = "inapp_nudge_container";
    private final SdkInstance sdkInstance;
    private final InAppShowHandler showHandler;

    public InAppDisplayController(SdkInstance sdkInstance) {
        this.sdkInstance = sdkInstance;
        showHandler = new InAppShowHandler(sdkInstance);
    }

    public final InAppShowHandler getShowHandler() {
        return showHandler;
    }

    /**
     * Adds, once per activity, the full-screen layer that nudges are placed in.
     */
    public final void prepareNudgeDisplay(Context context) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        HandlerProvider.Companion.getHandler().post(() -> {
            // The tag lookup on the decor view means repeated calls add a single layer per
            // activity.
            if (activity.getWindow().getDecorView().findViewWithTag(NUDGE_CONTAINER) == null) {
                FrameLayout container = new FrameLayout(activity);
                container.setTag(NUDGE_CONTAINER);
                activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * Holds the campaign in the showing set until showDelayInApp runs it, after its delay.
     */
    public final void scheduleInApp(Context context, Campaign campaign, CampaignPayload payload, InAppListener listener) {
        InAppModule.INSTANCE.getCache(sdkInstance).getShowingCampaigns().add(payload.getCampaignId());
        // Delay is in seconds, so a delay of 2 posts the show 2000 ms later; the campaign id joins
        // the showing set before the post is made.
        HandlerProvider.Companion.getHandler().postDelayed(() -> new InAppViewBuilder(context, sdkInstance).showDelayInApp(campaign, payload, listener), campaign.getCampaignMeta().delay * 1000);
    }
}
