/*
 * Copies the rows of the INAPP_V3 and INAPP_STATS tables from the unencrypted store into the
 * encrypted one. Each table is read through a cursor from the unencrypted adapter. Each row
 * becomes a model object via a mapper bound to the unencrypted SDK instance, is turned back into
 * column values by a mapper bound to the encrypted instance, and is inserted through the encrypted
 * adapter. migrate() copies the V3 table first, then stats, and an error in one table is logged
 * without stopping the other.
 */
package inapp.migration;

import android.content.Context;
import android.database.Cursor;

import logging.Logger;

import model.InAppEvent;
import model.InAppStat;

import schema.StatsColumns;
import schema.V3Columns;

import core.SdkInstance;

import database.QueryParams;

import storage.DbAdapter;

/**
 * Copies the in-app tables from the unencrypted database into the encrypted one.
 */
public final class DatabaseMigrationHelper {
    private final SdkInstance encryptedSdk;
    private final DbAdapter encryptedDbAdapter;
    private final DbAdapter unencryptedDbAdapter;
    private final InAppMapper encryptedMapper;
    private final InAppMapper unencryptedMapper;
    private final String logTag;

    public DatabaseMigrationHelper(Context context, SdkInstance unencryptedSdkInstance, SdkInstance encryptedSdkInstance, DbAdapter unencryptedDbAdapter, DbAdapter encryptedDbAdapter) {
        logTag = "InApp_7.0.0_DatabaseMigrationHelper";
        encryptedSdk = encryptedSdkInstance;
        this.unencryptedDbAdapter = unencryptedDbAdapter;
        this.encryptedDbAdapter = encryptedDbAdapter;
        // Reading and writing go through different SDK instances, so each side gets its own
        // mapper, and rows pass between them as model objects.
        unencryptedMapper = new InAppMapper(context, unencryptedSdkInstance);
        encryptedMapper = new InAppMapper(context, encryptedSdkInstance);
    }

    private final void migrateInAppStatsTable() {
        Cursor cursor = null;
        try {
            Logger.log$default(encryptedSdk.logger, 0, null, () -> logTag + " migrateInAppStatsTable() : will migrate data", 3, null);
            cursor = unencryptedDbAdapter.query("INAPP_STATS", new QueryParams(StatsColumns.projection(), null, null, null, null, 0, 60, null));
            // A null cursor or an empty result skips the loop; moveToFirst must succeed first so
            // the do-while starts on a real row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    InAppStat inAppStat = unencryptedMapper.statFromCursor(cursor);
                    encryptedDbAdapter.insert("INAPP_STATS", encryptedMapper.statValues(inAppStat));
                } while (cursor.moveToNext());
            }
            Logger.log$default(encryptedSdk.logger, 0, null, () -> logTag + " migrateInAppStatsTable() : migration completed", 3, null);
        } catch (Throwable t) {
            encryptedSdk.logger.log(1, t, () -> logTag + " migrateInAppStatsTable() : ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final void migrateInAppV3Table() {
        Cursor cursor = null;
        try {
            Logger.log$default(encryptedSdk.logger, 0, null, () -> logTag + " migrateInAppV3Table() : will migrate data", 3, null);
            cursor = unencryptedDbAdapter.query("INAPP_V3", new QueryParams(V3Columns.projection(), null, null, null, null, 0, 60, null));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    InAppEvent inAppEvent = unencryptedMapper.eventFromCursor(cursor);
                    encryptedDbAdapter.insert("INAPP_V3", encryptedMapper.eventValues(inAppEvent));
                } while (cursor.moveToNext());
            }
            Logger.log$default(encryptedSdk.logger, 0, null, () -> logTag + " migrateInAppV3Table() : migration completed", 3, null);
        } catch (Throwable t) {
            encryptedSdk.logger.log(1, t, () -> logTag + " migrateInAppV3Table() : ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Neither step returns a result, so a caller cannot tell from this call whether either table
     * failed.
     */
    public final void migrate() {
        migrateInAppV3Table();
        migrateInAppStatsTable();
    }
}
