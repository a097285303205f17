/*
 * Puts a campaign's HTML on screen for one SdkInstance. All view work happens in one post on the
 * main looper, and the campaign is marked shown in that instance's cache only after its view is
 * added.
 */
package inapp.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import campaign.Campaign;

import common.HandlerProvider;

import core.SdkInstance;

import position.InAppPosition;

import payload.CampaignPayload;

public final class InAppShowHandler {
    private final SdkInstance sdkInstance;

    public InAppShowHandler(SdkInstance sdkInstance) {
        this.sdkInstance = sdkInstance;
    }

    /**
     * On the main thread, adds the payload's html as a WebView tagged with the campaign id to the
     * activity, a nudge at its position in the nudge layer; then marks the campaign shown.
     */
    public final void showInApp(Context context, Campaign campaign, CampaignPayload payload) {
        // Needs an Activity context; the cast fails otherwise.
        Activity activity = (Activity) context;
        HandlerProvider.Companion.getHandler().post(() -> {
            WebView view = new WebView(activity);
            view.setTag(payload.getCampaignId());
            // A null base URL loads the HTML with about:blank as its base; the tag is what lets a
            // view be found by campaign id.
            view.loadDataWithBaseURL(null, payload.getHtml(), "text/html", "utf-8", null);
            InAppPosition position = campaign.getCampaignMeta().position;
            if (position == null) {
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // prepareNudgeDisplay must have run on this activity first, since this lookup
                // finds the layer it adds.
                ViewGroup container = activity.getWindow().getDecorView().findViewWithTag(InAppDisplayController.NUDGE_CONTAINER);
                // Full width and content height, placed by the position's gravity, for example
                // Gravity.BOTTOM for BOTTOM.
                container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity));
            }
            InAppModule.INSTANCE.getCache(sdkInstance).markShown(payload.getCampaignId());
        });
    }
}
