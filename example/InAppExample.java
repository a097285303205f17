import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import core.Event;
import core.SdkInstance;

import database.QueryParams;

import inapp.migration.DatabaseMigrationHelper;
import inapp.migration.InAppMapper;
import inapp.view.InAppViewBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import model.InAppEvent;
import model.InAppStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import position.InAppPosition;

import schema.StatsColumns;
import schema.V3Columns;

import server.InAppServerStub;

import storage.DbAdapter;

/**
 * The library's short example: an app's part and no more, under Robolectric (the Android host
 * here). It starts the in-app server stand-in with example/inapp-example.json, calls each job and
 * prints what came of it. It asserts nothing. Run it from the project's root:
 * mvn -q test -Dtest=InAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class InAppExample {
    /**
     * The activity built in run(); print reads its views, so it must be set before the first
     * print.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        InAppServerStub server = new InAppServerStub(new String(Files.readAllBytes(Paths.get("example/inapp-example.json")), StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null storage key makes every InAppMapper of this instance read and write plain text.
        SdkInstance sdkInstance = new SdkInstance("example-app", server.url(), null);
        InAppViewBuilder builder = new InAppViewBuilder(activity, sdkInstance);

        builder.showGeneralInApp();
        print("showGeneralInApp()");
        builder.showNudgeInApp(InAppPosition.ANY);
        print("showNudgeInApp(ANY)");
        builder.showNudgeInApp(InAppPosition.CENTER);
        print("showNudgeInApp(CENTER)");
        builder.showTriggeredInApp(new Event("purchase", Map.of("item", "shoes")), null);
        print("showTriggeredInApp(purchase, item=shoes)");
        // The lambda is the InAppListener; data may be null, hence the check before reading meta
        // and content.
        builder.getSelfHandledInApp(data -> System.out.println("getSelfHandledInApp() gave the listener: " + (data == null ? "null"
                : data.meta.campaignId + " (" + data.meta.campaignName + ") " + data.content.payload + " extras " + data.content.extras)));
        // Runs the main-looper tasks posted so far, so an answer posted to the listener is printed
        // here, before the next job.
        shadowOf(Looper.getMainLooper()).idle();
        builder.showTriggeredInApp(new Event("cart_left", Map.of()), null);
        print("showTriggeredInApp(cart_left), at once");
        // Moves the paused looper clock 2 s ahead, running tasks posted with delays up to then; a
        // campaign delay of 2 becomes a 2000 ms postDelayed in scheduleInApp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("showDelayInApp, 2 s later");
        server.stop();

        // Same app id and url but with a storage key. SdkInstance does not override equals, so
        // InAppModule keys it apart from sdkInstance and gives it its own cache and repository.
        SdkInstance encryptedInstance = new SdkInstance("example-app", server.url(), "example-storage-key");
        DbAdapter unencryptedDb = new DbAdapter(activity, sdkInstance);
        DbAdapter encryptedDb = new DbAdapter(activity, encryptedInstance);
        // The row goes in through the unencrypted instance's mapper, so its name, status and
        // attributes are stored as plain text.
        unencryptedDb.insert("INAPP_V3", new InAppMapper(activity, sdkInstance).eventValues(new InAppEvent("purchase", "PENDING", "{\"item\":\"shoes\"}", System.currentTimeMillis())));
        new DatabaseMigrationHelper(activity, sdkInstance, encryptedInstance, unencryptedDb, encryptedDb).migrate();
        InAppMapper mapper = new InAppMapper(activity, encryptedInstance);
        // Mask 60 sets bits 4, 8, 16 and 32, so groupBy, having and orderBy become null and the 0
        // limit becomes -1, which means no limit.
        try (Cursor cursor = encryptedDb.query("INAPP_V3", new QueryParams(V3Columns.projection(), null, null, null, null, 0, 60, null))) {
            while (cursor.moveToNext()) {
                InAppEvent event = mapper.eventFromCursor(cursor);
                // Prints the first projected column as the cursor holds it, beside the values the
                // mapper decrypted.
                System.out.println("migrated INAPP_V3 row: " + event.name + " " + event.status + " " + event.attributes + ", stored as " + cursor.getString(0));
            }
        }
        try (Cursor cursor = encryptedDb.query("INAPP_STATS", new QueryParams(StatsColumns.projection(), null, null, null, null, 0, 60, null))) {
            while (cursor.moveToNext()) {
                InAppStat stat = mapper.statFromCursor(cursor);
                System.out.println("migrated INAPP_STATS row: " + stat.name + " at " + stat.timestamp + ", stored as " + cursor.getString(0));
            }
        }
    }

    /**
     * Idling first applies the views the job posted before they are described.
     */
    private void print(String job) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        // addContentView places both the full-screen in-apps and the nudge layer under the content
        // frame, so walking it finds every WebView.
        describe(activity.findViewById(android.R.id.content), shown);
        System.out.println(job + " -> the activity shows:" + shown);
    }

    /**
     * Walks depth first and appends only WebViews: each one's tag (the campaign id set by
     * InAppShowHandler) and the HTML it last loaded. Other leaf views add nothing.
     */
    private static void describe(View view, StringBuilder shown) {
        if (view instanceof WebView) {
            shown.append(' ').append(view.getTag()).append(' ').append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
