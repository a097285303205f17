/*
 * Picks at most one in-app campaign to show, from cached self-handled, general or nudge lists or
 * from campaigns triggered by an event. Each entry point checks InAppValidator.canShowInApp, then
 * calls onEvaluationStarted. It narrows the candidates and passes them to findSuitableCampaign,
 * which asks a CampaignSelector using the last shown time and the cached config. It then builds
 * the payload with createPayload. A null campaign or payload ends a flow without showing anything.
 * A delayed campaign is handed to the display controller's scheduleInApp, and showDelayInApp is
 * the later step that shows it and removes it from the showing-campaigns cache. Other campaigns go
 * to a show handler, or are posted as self-handled data to a listener.
 */
package inapp.view;

import android.content.Context;

import campaign.Campaign;
import campaign.Trigger;

import common.ContextAttributeProvider;
import common.HandlerProvider;

import core.Event;
import core.SdkInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonConverter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import listener.InAppListener;

import logging.Logger;

import org.json.JSONObject;

import payload.CampaignPayload;
import payload.PayloadContext;
import payload.SelfHandledPayload;

import position.InAppPosition;

import repository.InAppCache;
import repository.InAppRepository;

import selfhandled.SelfHandledContent;
import selfhandled.SelfHandledData;
import selfhandled.SelfHandledMeta;

import util.CoreUtils;
import util.DeviceInfoProvider;

/**
 * InAppViewBuilder selects suitable in-app campaigns and hands them over
 * for display based on the provided campaign, event and context.
 */
public final class InAppViewBuilder {
    /**
     * Prefix for every message from the local log classes, which read it through getTag.
     */
    private final String tag = "InApp_7.0.0_ViewBuilder";
    private final Context context;
    private final SdkInstance sdkInstance;
    /**
     * Resolved once per builder from InAppModule for this SDK instance; its show handler displays
     * campaigns that are not delayed.
     */
    private final InAppDisplayController displayController;
    /**
     * Resolved once at construction; supplies the last shown time, triggered campaigns and payload
     * building.
     */
    private final InAppRepository repository;

    /**
     * The Kotlin null checks throw NullPointerException for a null context or sdkInstance before
     * any field is set.
     */
    public InAppViewBuilder(Context context, SdkInstance sdkInstance) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        this.context = context;
        this.sdkInstance = sdkInstance;
        this.displayController =  InAppModule.INSTANCE.getDisplayController(sdkInstance);
        this.repository = InAppModule.INSTANCE.getRepository(context, sdkInstance);
    }

    /**
     * Static accessor that the local log classes use to read the tag of the enclosing builder.
     */
    public static final String getTag(InAppViewBuilder viewBuilder) {
        return viewBuilder.tag;
    }

    /**
     * Calls repository.buildPayload with the app id, the cached config, the current network
     * availability and the given payload context. A missing app id is passed as an empty string.
     * The context is null in every flow except the triggered one. The result may be null, and
     * every caller treats null as "stop".
     */
    private final CampaignPayload createPayload(Campaign campaign, PayloadContext context) {
        String appId = InAppUtils.INSTANCE.getAppId();
        if (appId == null) {
            appId = "";
        }
        return this.repository.buildPayload(campaign, appId, InAppModule.INSTANCE.getCache(this.sdkInstance).getConfig(), CoreUtils.isNetworkAvailable(this.context), context);
    }

    /**
     * An empty list returns null without creating a selector. Otherwise a new CampaignSelector
     * chooses using the repository's last shown time and the cached config, and it may still
     * return null.
     */
    private final Campaign findSuitableCampaign(List<Campaign> list) {
        if (list.isEmpty()) {
            return null;
        } else {
            return (new CampaignSelector(this.sdkInstance)).selectCampaign(list,  repository.getLastShownTime(), InAppModule.INSTANCE.getCache(this.sdkInstance).getConfig(), this.context);
        }
    }

    /**
     * Does nothing when the listener or the payload's html is null, so this path never tells the
     * listener that nothing is available. Otherwise it bundles the campaign meta, the account meta
     * and the content (html plus extras). It then posts the delivery to HandlerProvider's handler,
     * so the listener runs on that handler's thread rather than on the caller's.
     */
    private final void postSelfHandledCallback(final SelfHandledPayload payload, final InAppListener listener) {
        if (listener != null && payload.getHtml() != null) {
            final SelfHandledData data = new SelfHandledData(new SelfHandledMeta(payload.getCampaignId(), payload.getCampaignName(), payload.getCampaignType()), CoreUtils.getAccountMeta(this.sdkInstance), new SelfHandledContent(payload.getHtml(), payload.getExtras()));
            HandlerProvider.Companion.getHandler().post(() -> deliverSelfHandledCallback(listener, data));
        }
    }

    /**
     * Runs on the handler's thread; the Kotlin check throws if the data is null before the
     * listener is called.
     */
    private static final void deliverSelfHandledCallback(InAppListener listener, SelfHandledData data) {
        Intrinsics.checkNotNullParameter(data, "$data");
        listener.onSelfHandledAvailable(data);
    }

    /**
     * Answers the listener with null when in-apps cannot be shown, when no self-handled campaign
     * is suitable, when the payload is null, or when a payload that is not delayed has no html. A
     * delayed campaign is passed to scheduleInApp together with the listener, so the answer comes
     * later. If an exception is caught, it is only logged and the listener gets no call.
     */
    public final void getSelfHandledInApp(final InAppListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        try {
            final class SelfHandledStartLog extends Lambda<String> implements Function0<String> {
                SelfHandledStartLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " getSelfHandledInApp() : ";
                }
            }
            // The message lambda is built only if the logger invokes it, so an unused log costs no
            // string work.
            Logger.log$default(this.sdkInstance.logger, 0, null, new SelfHandledStartLog(), 3, null);
            // The null reply here comes before onEvaluationStarted, so a rejected call never
            // starts an evaluation.
            if (!InAppValidator.canShowInApp(this.context, this.sdkInstance)) {
                listener.onSelfHandledAvailable(null);
            } else {
               InAppValidator.onEvaluationStarted(this.context, this.sdkInstance);
                // Only the cached self-handled campaigns are candidates here.
                final Campaign suitableCampaign = findSuitableCampaign(InAppModule.INSTANCE.getCache(this.sdkInstance).getSelfHandledCampaigns());
                if (suitableCampaign == null) {
                    listener.onSelfHandledAvailable(null);
                } else {
                    final class SuitableInAppLog extends Lambda<String> implements Function0<String> {
                        SuitableInAppLog() {
                            super(0);
                        }

                        @Override
                        public final String invoke() {
                            return
                                    InAppViewBuilder.getTag(InAppViewBuilder.this)
                                    + " getSelfHandledInApp() : Suitable InApp: "
                                    + suitableCampaign;
                        }
                    }

                    Logger.log$default(this.sdkInstance.logger, 0, null, new SuitableInAppLog(), 3, null);
                    // No triggering event exists here, so no payload context is passed.
                    final CampaignPayload payload = createPayload(suitableCampaign, null);
                    if (payload == null) {
                        listener.onSelfHandledAvailable(null);
                    } else {
                        // The delayed check comes before the html check, so a delayed campaign is
                        // scheduled even when its payload has no html yet.
                        if (InAppValidator.isDelayedInApp(suitableCampaign)) {
                            InAppModule.INSTANCE.getDisplayController(this.sdkInstance).scheduleInApp(this.context, suitableCampaign, payload, listener);
                        } else if (payload.getHtml() == null) {
                            listener.onSelfHandledAvailable(null);
                        } else {
                            // The cast relies on a self-handled campaign's payload being a
                            // SelfHandledPayload; if it is not, the ClassCastException is caught
                            // and logged below.
                            this.postSelfHandledCallback((SelfHandledPayload)payload, listener);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            final class SelfHandledErrorLog extends Lambda<String> implements Function0<String> {
                SelfHandledErrorLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " getSelfHandledInApp() : ";
                }
            }

            // Logs the caught throwable at level 1 together with the method's tag message.
            this.sdkInstance.logger.log(1, e, new SelfHandledErrorLog());
        }
    }

    /**
     * Second step for a campaign that was scheduled earlier. It returns early if the module is
     * disabled, then re-checks eligibility. It posts self-handled payloads to the listener, which
     * drops them if the listener is null, and shows other types through a new InAppShowHandler.
     * The finally block runs on every outcome, including the disabled return and exceptions, so
     * the campaign id is always removed from the showing-campaigns cache.
     */
    public final void showDelayInApp(final Campaign campaign, CampaignPayload payload, InAppListener listener) {
        Intrinsics.checkNotNullParameter(campaign, "campaign");
        Intrinsics.checkNotNullParameter(payload, "payload");

        try {
            Logger.log$default(this.sdkInstance.logger, 0, null, new DelayStartLog(payload), 3, null);

            // The repository is fetched again from InAppModule here, not taken from the field.
            if (!InAppModule.INSTANCE.getRepository(this.context, this.sdkInstance).isInAppEnabled()) {
                Logger.log$default(this.sdkInstance.logger, 0, null, new DelayDisabledLog(payload), 3, null);
                return;
            }

            // An ineligible campaign shows nothing; only the removal in the finally block takes
            // effect.
            if (InAppValidator.isCampaignEligible(this.context, this.sdkInstance, campaign, payload)) {
                // The type is compared as a plain string, so any other value goes to the show
                // handler.
                if (Intrinsics.areEqual(payload.getType(), "SELF_HANDLED")) {
                    postSelfHandledCallback((SelfHandledPayload)payload, listener);
                } else {
                    (new InAppShowHandler(this.sdkInstance)).showInApp(this.context, campaign, payload);
                }
            }
        } catch (final Throwable e) {
            this.sdkInstance.logger.log(1, e, new DelayExecutingLog(payload));
        } finally {
            Logger.log$default(this.sdkInstance.logger, 0, null, new DelayRemoveLog(payload), 3, null);
            // Removing the id here means the cache entry never outlives the scheduled attempt,
            // whether it was shown or not.
            InAppModule.INSTANCE.getCache(this.sdkInstance).getShowingCampaigns().remove(payload.getCampaignId());
        }
    }

    /**
     * Has no listener, so each stopping case simply returns. Delayed campaigns are scheduled with
     * a null listener, and the rest are shown through the display controller's show handler.
     * Failures are caught and logged.
     */
    public final void showGeneralInApp() {

        try {
            final class GeneralStartLog extends Lambda<String> implements Function0<String> {
                GeneralStartLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showGeneralInApp() : ";
                }
            }
            Logger.log$default(this.sdkInstance.logger, 0, null, new GeneralStartLog(), 3, null);
            // Returns before onEvaluationStarted, so a rejected call starts no evaluation.
            if (!InAppValidator.canShowInApp(this.context, this.sdkInstance)) {
                return;
            }
            InAppValidator.onEvaluationStarted(this.context, this.sdkInstance);
            // Only the cached general campaigns are candidates here.
            final Campaign suitableCampaign = findSuitableCampaign(InAppModule.INSTANCE.getCache(this.sdkInstance).getGeneralCampaigns());
            if (suitableCampaign == null) {
                return;
            }
            final class GeneralSuitableLog extends Lambda<String> implements Function0<String> {
                GeneralSuitableLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showGeneralInApp() : Suitable InApp "
                            + suitableCampaign;
                }
            }
            Logger.log$default(this.sdkInstance.logger, 0, null, new GeneralSuitableLog(), 3, null);
            final CampaignPayload payload = createPayload(suitableCampaign, null);
            if (payload == null) {
                return;
            }

            // Delayed campaigns are scheduled with a null listener, because no caller waits for a
            // result.
            if (InAppValidator.isDelayedInApp(suitableCampaign)) {
                InAppModule.INSTANCE.getDisplayController(this.sdkInstance).scheduleInApp(this.context, suitableCampaign, payload, null);
            } else {
                this.displayController.getShowHandler().showInApp(this.context, suitableCampaign, payload);
            }
        } catch (final Throwable e) {
            final class GeneralErrorLog extends Lambda<String> implements Function0<String> {
                GeneralErrorLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showGeneralInApp() : ";
                }
            }
            this.sdkInstance.logger.log(1, e, new GeneralErrorLog());
        }
    }

    /**
     * Chooses one nudge for the given position, or across all positions for ANY. Filtering,
     * selection, marking the campaign in progress and blocking its position happen inside one
     * synchronized block on InAppUtils' lock. As a result, a later filter pass under the same lock
     * sees that position as blocked. Payload building and display happen after the lock is
     * released. If the payload is null or an exception is caught, the mark and the position are
     * released again.
     */
    public final void showNudgeInApp(InAppPosition inAppPosition) {
        Intrinsics.checkNotNullParameter(inAppPosition, "inAppPosition");
        // Holds the chosen campaign so it can be used after the synchronized block, inside the
        // log lambda and on failure.
        final Ref.ObjectRef<Campaign> suitableCampaign = new Ref.ObjectRef<>();

        try {
            final class NudgeStartLog extends Lambda<String> implements Function0<String> {
                NudgeStartLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showNudgeInApp() : ";
                }
            }

            Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeStartLog(), 3, null);
            // Returns before onEvaluationStarted, so nothing is started or marked.
            if (!InAppValidator.canShowInApp(this.context, this.sdkInstance)) {
                return;
            }

            InAppValidator.onEvaluationStarted(this.context, this.sdkInstance);
            final InAppCache cache =  InAppModule.INSTANCE.getCache(this.sdkInstance);

            List  nudgeCampaignList;
            // For a specific position the list is looked up directly and may be null when the map
            // has no entry for it; the null case is handled by the emptiness check below.
            if (inAppPosition != InAppPosition.ANY) {
                nudgeCampaignList = (List)cache.getNudgeCampaigns().get(inAppPosition);
            } else {
                // For ANY, the non-empty position lists are first copied into a LinkedHashMap and
                // then flattened in that order. For example, if one position maps to [a], another
                // to [] and a third to [b, c], the result is [a, b, c].
                Map<InAppPosition, List<Campaign>> map = cache.getNudgeCampaigns();
                Map  resultMap = new LinkedHashMap();
                for (Map.Entry entry : map.entrySet()) {
                    if (!((Collection)entry.getValue()).isEmpty()) {
                        resultMap.put(entry.getKey(), entry.getValue());
                    }

                }

                nudgeCampaignList = new ArrayList();
                for (Object object : resultMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    CollectionsKt.addAll(nudgeCampaignList, (Iterable)((List)entry.getValue()));
                }
            }

            Collection collection = nudgeCampaignList;

            // A null list (no entry for the position) and an empty list both end the call after
            // logging.
            boolean noNudgeCampaigns = true;
            if (collection != null && !collection.isEmpty()) {
                noNudgeCampaigns = false;
            }

            if (noNudgeCampaigns) {
                final class NudgeNoCampaignLog extends Lambda<String> implements Function0<String> {
                    NudgeNoCampaignLog() {
                        super(0);
                    }

                    @Override
                    public final String invoke() {
                        return
                                InAppViewBuilder.getTag(InAppViewBuilder.this)
                                + " showNudgeInApp() : No Non-intrusive nudges to process";
                    }
                }

                Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeNoCampaignLog(), 3, null);
                return;
            }

            // Shared InAppUtils lock: filtering, selection and marking form one step, so two
            // concurrent calls cannot both pass the blocked-position check for the same position.
            synchronized(InAppUtils.INSTANCE.getLock()) {
                final class NudgeFilterStartLog extends Lambda<String> implements Function0<String> {
                    NudgeFilterStartLog() {
                        super(0);
                    }

                    @Override
                    public final String invoke() {
                        return
                                InAppViewBuilder.getTag(InAppViewBuilder.this)
                                + " showNudgeInApp() : filtering nudges start";
                    }
                }
                Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeFilterStartLog(), 3, null);
                Iterable campaigns = collection;

                final List<Campaign> filteredCampaignList = new ArrayList<>();
                Iterator iterator = campaigns.iterator();

                // A campaign is kept only if its position is neither blocked nor restricted and
                // the cache does not report its id as shown. The checks stop at the first failure.
                // A null position or id makes the Kotlin check throw, which ends the whole call in
                // the catch block.
                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    Campaign campaign = (Campaign)element;
                    InAppUtils utils = InAppUtils.INSTANCE;
                    InAppPosition position = campaign.getCampaignMeta().position;
                    Intrinsics.checkNotNullExpressionValue(position, "campaign.campaignMeta.position");
                    boolean eligible;
                    if (!utils.isPositionBlocked(position)) {
                        position = campaign.getCampaignMeta().position;
                        Intrinsics.checkNotNullExpressionValue(position, "campaign.campaignMeta.position");
                        if (!utils.isPositionRestricted(position)) {
                            String campaignId = campaign.getCampaignMeta().campaignId;
                            Intrinsics.checkNotNullExpressionValue(campaignId, "campaign.campaignMeta.campaignId");
                            eligible = !cache.isCampaignShown(campaignId);
                        } else {
                            eligible = false;
                        }
                    } else {
                        eligible = false;
                    }

                    if (eligible) {
                        filteredCampaignList.add(campaign);
                    }
                }

                // Returning here leaves the synchronized block, so the lock is released and
                // nothing has been marked.
                if (filteredCampaignList.isEmpty()) {
                    final class NudgeEmptyLog extends Lambda<String> implements Function0<String> {
                        NudgeEmptyLog() {
                            super(0);
                        }

                        @Override
                        public final String invoke() {
                            return InAppViewBuilder.getTag(InAppViewBuilder.this) + " showNudgeInApp() : " + "filteredCampaignList is empty, cannot process further.";
                        }
                    }

                    Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeEmptyLog(), 3, null);
                    return;
                }

                // Selection runs under the lock, so the blocked and shown state it was filtered
                // against cannot change before the marking below.
                final Campaign suitableInApp = findSuitableCampaign(filteredCampaignList);
                if (suitableInApp == null) {
                    return;
                }

                // Stored before marking, so the catch block can find the chosen campaign and
                // release it.
                suitableCampaign.element = suitableInApp;
                InAppPosition position = suitableInApp.getCampaignMeta().position;
                // A null position returns before any mark or block is applied.
                if (position == null) {
                    return;
                }

                // Mark the selected campaign and its position while still holding the lock
               String campaignId = suitableCampaign.element.getCampaignMeta().campaignId;
               Intrinsics.checkNotNullExpressionValue(campaignId, "suitableInApp.campaignMeta.campaignId");
               cache.markNudgeInProgress(campaignId);
               InAppUtils.INSTANCE.blockPosition(position);


                final class NudgeFilterEndLog extends Lambda<String> implements Function0<String> {
                    NudgeFilterEndLog() {
                        super(0);
                    }

                    @Override
                    public final String invoke() {
                        return
                                InAppViewBuilder.getTag(InAppViewBuilder.this)
                                + " showNudgeInApp() : filtering nudges end";
                    }
                }

                Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeFilterEndLog(), 3, null);
            }

            final class NudgeSuitableLog extends Lambda<String> implements Function0<String> {
                NudgeSuitableLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showNudgeInApp() : Suitable InApp "
                            + suitableCampaign.element;
                }
            }

            Logger.log$default(this.sdkInstance.logger, 0, null, new NudgeSuitableLog(), 3, null);

            // Payload building runs after the lock is released, so other evaluations are not held
            // up while it runs.
            final CampaignPayload payload = createPayload(suitableCampaign.element, null);
            // With no payload, the in-progress mark and the position blocked under the lock are
            // both undone.
            if (payload == null) {
                String campaignId = suitableCampaign.element.getCampaignMeta().campaignId;
                Intrinsics.checkNotNullExpressionValue(campaignId, "suitableInApp.campaignMeta.campaignId");
                cache.clearNudgeInProgress(campaignId);
                InAppUtils.INSTANCE.releasePosition(suitableCampaign.element.getCampaignMeta().position);
                return;
            }

            // Runs before both the scheduled and the immediate paths, once a payload exists.
            InAppModule.INSTANCE.getDisplayController(this.sdkInstance).prepareNudgeDisplay(this.context);

            // Delayed nudges are scheduled with a null listener, like general campaigns.
            if (InAppValidator.isDelayedInApp(suitableCampaign.element)) {
                InAppModule.INSTANCE.getDisplayController(this.sdkInstance).scheduleInApp(this.context, suitableCampaign.element, payload, null);
            } else {
                this.displayController.getShowHandler().showInApp(this.context, suitableCampaign.element, payload);
            }
        } catch (final Throwable ex) {
            final class NudgeErrorLog extends Lambda<String> implements Function0<String> {
                NudgeErrorLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showNudgeInApp() : ";
                }
            }

            this.sdkInstance.logger.log(1, ex, new NudgeErrorLog());
            // A campaign marked under the lock gives back its mark and position after a failure.
            Campaign chosen = suitableCampaign.element;
            // Only a campaign that was chosen and has a position is released; a failure before
            // selection leaves nothing to undo.
            if (chosen != null && chosen.getCampaignMeta().position != null) {
                InAppModule.INSTANCE.getCache(this.sdkInstance).clearNudgeInProgress(chosen.getCampaignMeta().campaignId);
                InAppUtils.INSTANCE.releasePosition(chosen.getCampaignMeta().position);
            }
        }
    }

    /**
     * Handles an event: it takes the repository's campaigns for the event name and keeps those
     * whose trigger matches the event. Matching uses the event's attributes as JSON merged with
     * the context attributes. The selected campaign's payload carries a PayloadContext with the
     * event name, its attributes and device info. Delayed campaigns are scheduled with the
     * listener. Self-handled payloads are posted only when there is a listener, and all other
     * payloads are shown by the show handler.
     */
    public final void showTriggeredInApp(final Event event, InAppListener listener) {
        Intrinsics.checkNotNullParameter(event, "event");

        try {
            final class TriggeredStartLog extends Lambda<String> implements Function0<String> {
                TriggeredStartLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showTriggeredInApp() : ";
                }
            }

            Logger.log$default(this.sdkInstance.logger, 0, null, new TriggeredStartLog(), 3, null);
            if (!InAppValidator.canShowInApp(this.context, this.sdkInstance)) {
                return;
            }

            InAppValidator.onEvaluationStarted(this.context, this.sdkInstance);
            // The event attributes are converted to JSON once here and reused for every campaign's
            // trigger match.
            List campaignList = repository.getTriggeredCampaigns(event.getName());
            JSONObject contextualData = JsonConverter.toJsonObject(event.getAttributes());


            Iterable campaigns = campaignList;
            List<Campaign> filteredCampaigns = new ArrayList<>();
            Iterator iterator = campaigns.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                Campaign campaign = (Campaign)element;

                boolean matched;
                // A campaign without a trigger never matches, so it is never shown for an event.
                if (campaign.getCampaignMeta().trigger != null) {
                    CampaignSelector selector = new CampaignSelector(sdkInstance);
                    Trigger trigger = campaign.getCampaignMeta().trigger;
                    Intrinsics.checkNotNullExpressionValue(trigger, "campaign.campaignMeta.trigger");
                    // Each trigger is matched against the event and the merged attribute object,
                    // which combines the event attributes and the context attributes.
                    matched = selector.isTriggerMatched(trigger, event, InAppValidator.mergeAttributes(contextualData, ContextAttributeProvider.INSTANCE.getAttributes(context)));
                } else {
                    matched = false;
                }

                if (matched) {
                    filteredCampaigns.add(campaign);
                }
            }

            // If no campaign matched, findSuitableCampaign returns null without creating a
            // selector, and the call ends.
            Campaign suitableCampaign = findSuitableCampaign(filteredCampaigns);
            if (suitableCampaign == null) {
                return;
            }
            final class TriggeredSuitableLog extends Lambda<String> implements Function0<String> {
                TriggeredSuitableLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showTriggeredInApp() : suitable campaign: "
                            + suitableCampaign;
                }
            }
            Logger.log$default(this.sdkInstance.logger, 0, null, new TriggeredSuitableLog(), 3, null);

            // Unlike the other flows, the payload here gets a context with the event name, the
            // event attributes and device info.
            PayloadContext payloadContext = new PayloadContext(event.getName(), JsonConverter.toJsonObject(event.getAttributes()), DeviceInfoProvider.getDeviceInfo());

            CampaignPayload payload = this.createPayload(suitableCampaign, payloadContext);
            if (payload == null) {
                return;
            }


            // The delayed check comes first, so a delayed self-handled campaign is scheduled even
            // when the listener is null.
            if (InAppValidator.isDelayedInApp(suitableCampaign)) {

               InAppModule.INSTANCE.getDisplayController(this.sdkInstance).scheduleInApp(this.context, suitableCampaign, payload, listener);
            } else if (Intrinsics.areEqual(payload.getType(), "SELF_HANDLED")) {
                // Without a listener a self-handled payload has nowhere to go, so nothing is
                // shown.
                if (listener == null) {
                    return;
                }
                this.postSelfHandledCallback((SelfHandledPayload)payload, listener);
            } else {
                this.displayController.getShowHandler().showInApp(this.context, suitableCampaign, payload);
            }

        } catch (Throwable e) {
            final class TriggeredErrorLog extends Lambda<String> implements Function0<String> {
                TriggeredErrorLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return
                            InAppViewBuilder.getTag(InAppViewBuilder.this)
                            + " showTriggeredInApp() : ";
                }
            }

            // Logs the caught throwable at level 1 and does not rethrow it.
            this.sdkInstance.logger.log(1, e, new TriggeredErrorLog());
        }
    }
}
