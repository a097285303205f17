/*
 * Tests DatabaseMigrationHelper copying the in-app tables from one instance's database to
 * another's for the same app id. The instances differ only in their third argument, null versus a
 * key string. The test that drops a table opens inapp_app.db directly as the source, which matches
 * DbAdapter's name for an instance with no storageKey. Rows are written through the source
 * instance's mapper, migrated, then read back from the target either raw or decoded by the target
 * instance's mapper. That lets a test check both that values survive and that they are stored
 * changed.
 */
package inapp.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;

import core.SdkInstance;

import database.QueryParams;

import java.util.ArrayList;
import java.util.List;

import model.InAppEvent;
import model.InAppStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schema.StatsColumns;
import schema.V3Columns;

import storage.DbAdapter;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SdkInstance unencrypted = new SdkInstance("app", null, null);
    private final SdkInstance encrypted = new SdkInstance("app", null, "storage-key");
    private final DbAdapter source = new DbAdapter(context, unencrypted);
    private final DbAdapter target = new DbAdapter(context, encrypted);

    /**
     * Always reads the target; with no mapper it returns column 0 as stored, otherwise each row
     * decoded by the mapper according to the table and joined with "|". The assertions expect rows
     * in insertion order.
     */
    private List<String> rows(String table, String[] projection, InAppMapper mapper) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = target.query(table, new QueryParams(projection, null, null, null, null, 0, 60, null))) {
            while (cursor.moveToNext()) {
                if (mapper == null) {
                    rows.add(cursor.getString(0));
                } else if (table.equals("INAPP_V3")) {
                    InAppEvent event = mapper.eventFromCursor(cursor);
                    rows.add(event.name + "|" + event.status + "|" + event.attributes + "|" + event.timestamp);
                } else {
                    InAppStat stat = mapper.statFromCursor(cursor);
                    rows.add(stat.name + "|" + stat.timestamp);
                }
            }
        }
        return rows;
    }

    private void fillSource() throws Exception {
        // Values are built by the source instance's mapper, so they are stored as that instance
        // writes them.
        InAppMapper mapper = new InAppMapper(context, unencrypted);
        source.insert("INAPP_V3", mapper.eventValues(new InAppEvent("purchase", "PENDING", "{\"item\":\"shoes\"}", 1L)));
        source.insert("INAPP_V3", mapper.eventValues(new InAppEvent("open", "SYNCED", "{}", 2L)));
        source.insert("INAPP_STATS", mapper.statValues(new InAppStat("EVALUATION_STARTED", 3L)));
        source.insert("INAPP_STATS", mapper.statValues(new InAppStat("SHOWN", 4L)));
    }

    @Test
    public void migrateCopiesEveryRowEncryptedWithTheEncryptedInstancesKey() throws Exception {
        fillSource();
        new DatabaseMigrationHelper(context, unencrypted, encrypted, source, target).migrate();

        InAppMapper mapper = new InAppMapper(context, encrypted);
        // Decoding with the target instance's mapper gives back every original value, including
        // the quoted JSON attributes and the timestamps 1 and 2.
        assertEquals(List.of("purchase|PENDING|{\"item\":\"shoes\"}|1", "open|SYNCED|{}|2"), rows("INAPP_V3", V3Columns.projection(), mapper));
        assertEquals(List.of("EVALUATION_STARTED|3", "SHOWN|4"), rows("INAPP_STATS", StatsColumns.projection(), mapper));
        List<String> storedNames = rows("INAPP_V3", V3Columns.projection(), null);
        assertEquals(2, storedNames.size());
        // The raw first name differs from "purchase", so the migrated value is stored changed, not
        // copied verbatim.
        assertNotEquals("purchase", storedNames.get(0));
    }

    @Test
    public void migrateOfAnEmptySourceLeavesTheTargetEmpty() throws Exception {
        // Migrating with no rows must neither fail nor create any rows.
        new DatabaseMigrationHelper(context, unencrypted, encrypted, source, target).migrate();
        assertEquals(List.of(), rows("INAPP_V3", V3Columns.projection(), null));
        assertEquals(List.of(), rows("INAPP_STATS", StatsColumns.projection(), null));
    }

    @Test
    public void migrateStillCopiesTheStatsWhenTheEventCopyFails() throws Exception {
        fillSource();
        // Drops the source's event table through a separate connection, so the event copy fails
        // while the stats table stays intact; the target's own INAPP_V3 still exists, so rows can
        // still query it.
        context.openOrCreateDatabase("inapp_app.db", Context.MODE_PRIVATE, null).execSQL("DROP TABLE INAPP_V3");
        new DatabaseMigrationHelper(context, unencrypted, encrypted, source, target).migrate();
        assertEquals(List.of(), rows("INAPP_V3", V3Columns.projection(), null));
        // The stats are copied and decoded even though the event copy failed before them.
        assertEquals(List.of("EVALUATION_STARTED|3", "SHOWN|4"), rows("INAPP_STATS", StatsColumns.projection(), new InAppMapper(context, encrypted)));
    }
}
