/*
 * Robolectric tests that start a local HTTP server from the inapp-server.json resource, point
 * SdkInstances at it and drive InAppViewBuilder against a real Activity. Each test picks an app id
 * whose data in that resource sets up its case. It then checks which views end up in the
 * activity's content, what HTML their WebViews loaded, the stats table and the module cache.
 * Because shown idles the main looper first, work the builder posted to the UI thread counts
 * before any assertion.
 */
package inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import core.Event;
import core.SdkInstance;

import database.QueryParams;

import inapp.view.InAppModule;
import inapp.view.InAppViewBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import position.InAppPosition;

import schema.StatsColumns;

import selfhandled.SelfHandledData;

import server.InAppServerStub;

import storage.DbAdapter;

@RunWith(RobolectricTestRunner.class)
public class InAppViewBuilderTest {
    private InAppServerStub server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A missing resource makes in null, so setUp fails with a NullPointerException before any
        // test runs.
        try (InputStream in = getClass().getResourceAsStream("/inapp-server.json")) {
            server = new InAppServerStub(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test gets its own server on a free port, so it must be stopped to release that
        // port.
        server.stop();
    }

    private SdkInstance sdk(String appId) {
        // The third argument is null, as for the migration test's unencrypted instance, so
        // DbAdapter opens the file without the encrypted suffix.
        return new SdkInstance(appId, server.url(), null);
    }

    private InAppViewBuilder builder(SdkInstance sdkInstance) {
        return new InAppViewBuilder(activity, sdkInstance);
    }

    /** The in-apps in the activity's content, by campaign id; the nudge layer's as "nudges". */
    private List<Object> shown() {
        // Runs the UI-thread work the builder has posted; without this, views added by posted
        // tasks would not be seen yet.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            tags.add(content.getChildAt(i).getTag());
        }
        return tags;
    }

    private String html(String campaignId) {
        // Searches the whole decor view, including nested nudge containers, and fails with a
        // ClassCastException if the tagged view is not a WebView.
        WebView view = activity.getWindow().getDecorView().findViewWithTag(campaignId);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showGeneralInAppShowsTheTopPriorityCampaignThatIsLiveAndFitsTheScreenThenWaitsTheGlobalDelay() {
        SdkInstance sdkInstance = sdk("general-app");
        builder(sdkInstance).showGeneralInApp();
        assertEquals(List.of("g-high"), shown());
        assertEquals("<p>High</p>", html("g-high"));
        // A fresh DbAdapter for the same instance opens the same file, so it sees the rows the
        // builder recorded.
        try (Cursor stats = new DbAdapter(activity, sdkInstance).query("INAPP_STATS", new QueryParams(StatsColumns.projection(), null, null, null, null, 0, 60, null))) {
            assertTrue(stats.moveToFirst());
            assertEquals("EVALUATION_STARTED", stats.getString(0));
        }

        // A second builder right after the first still shows only g-high, which checks that the
        // global delay holds across builder instances.
        builder(sdkInstance).showGeneralInApp();
        assertEquals(List.of("g-high"), shown());
    }

    @Test
    public void showGeneralInAppShowsNothingOffline() {
        // Clearing the active network makes CoreUtils.isNetworkAvailable return false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        builder(sdk("general-app")).showGeneralInApp();
        assertEquals(List.of(), shown());
    }

    @Test
    public void showNudgeInAppTakesAFreeOpenPositionOnce() {
        SdkInstance sdkInstance = sdk("nudge-app");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline call.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Runs while offline, so this call must add nothing.
        builder(sdkInstance).showNudgeInApp(InAppPosition.ANY);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Built with the application context rather than the activity.
        new InAppViewBuilder(activity.getApplicationContext(), sdkInstance).showNudgeInApp(InAppPosition.ANY);
        builder(sdkInstance).showNudgeInApp(InAppPosition.ANY);
        builder(sdkInstance).showNudgeInApp(InAppPosition.ANY);
        builder(sdkInstance).showNudgeInApp(InAppPosition.ANY);
        builder(sdkInstance).showNudgeInApp(InAppPosition.CENTER);
        // Of all the calls, only a single nudge container ends up in the content, and it holds
        // exactly two nudges, so repeated ANY calls never stack one position twice.
        assertEquals(List.of("inapp_nudge_container"), shown());
        ViewGroup nudges = activity.getWindow().getDecorView().findViewWithTag("inapp_nudge_container");
        assertEquals(2, nudges.getChildCount());
        View top = nudges.findViewWithTag("n-top");
        View bottom = nudges.findViewWithTag("n-bottom");
        assertEquals(InAppPosition.TOP.gravity, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        assertEquals(InAppPosition.BOTTOM.gravity, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
    }

    @Test
    public void showTriggeredInAppShowsTheCampaignWhoseTriggerMatchesTheEvent() {
        SdkInstance sdkInstance = sdk("trigger-app");
        // A purchase of socks shows nothing, so the event name alone does not decide a trigger.
        builder(sdkInstance).showTriggeredInApp(new Event("purchase", Map.of("item", "socks")), null);
        builder(sdkInstance).showTriggeredInApp(new Event("refund", Map.of("item", "shoes")), null);
        assertEquals(List.of(), shown());

        builder(sdkInstance).showTriggeredInApp(new Event("purchase", Map.of("item", "shoes", "size", 42)), null);
        assertEquals(List.of("t-shoes"), shown());
        // The attribute values travel in the payload request, where the server fills them into the
        // html marks, which is how "shoes" gets into the text.
        assertEquals("<p>Thanks for the shoes</p>", html("t-shoes"));
    }

    @Test
    public void getSelfHandledInAppHandsTheCampaignToTheListenerOrNull() {
        List<SelfHandledData> received = new ArrayList<>();
        builder(sdk("empty-app")).getSelfHandledInApp(received::add);
        builder(sdk("disabled-app")).getSelfHandledInApp(received::add);
        builder(sdk("blank-self-app")).getSelfHandledInApp(received::add);
        builder(sdk("self-app")).getSelfHandledInApp(received::add);
        // Only three results have arrived before the looper runs, so the self-app data is posted
        // to the main thread.
        assertEquals(3, received.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, received.size());
        // Empty, disabled and blank self-handled apps each hand the listener null, in call order.
        assertNull(received.get(0));
        assertNull(received.get(1));
        assertNull(received.get(2));
        SelfHandledData data = received.get(3);
        assertEquals("s-survey", data.meta.campaignId);
        assertEquals("Survey", data.meta.campaignName);
        assertEquals("{\"question\": \"How was it?\"}", data.content.payload);
        assertEquals("home", data.content.extras.optString("screen"));
        assertEquals("self-app", data.accountMeta.appId);
        // Self-handled campaigns go to the listener only and add no view.
        assertEquals(List.of(), shown());
    }

    @Test
    public void showDelayInAppShowsAScheduledCampaignWhenItsDelayEndsOnlyIfStillEligible() {
        SdkInstance sdkInstance = sdk("delay-app");
        builder(sdkInstance).showGeneralInApp();
        assertEquals(List.of(), shown());
        // A delayed campaign sits in the cache's showing set before any view exists.
        assertTrue(InAppModule.INSTANCE.getCache(sdkInstance).getShowingCampaigns().contains("d-later"));
        // Three seconds of looper time ends the delay, adds the view and empties the showing set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("d-later"), shown());
        assertTrue(InAppModule.INSTANCE.getCache(sdkInstance).getShowingCampaigns().isEmpty());

        // A new instance for the same app starts a second delayed d-later while the activity still
        // shows the first.
        SdkInstance another = sdk("delay-app");
        builder(another).showGeneralInApp();
        builder(another).showTriggeredInApp(new Event("open", Map.of()), null);
        assertEquals(List.of("d-later", "t-open"), shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The triggered t-open was shown during the delay, so when the delay ends nothing more is
        // added, yet the showing set still empties.
        assertEquals(List.of("d-later", "t-open"), shown());
        assertTrue(InAppModule.INSTANCE.getCache(another).getShowingCampaigns().isEmpty());
    }
}
