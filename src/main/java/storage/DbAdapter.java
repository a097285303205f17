/*
 * Opens one SQLite file per app id and encryption choice, creates both in-app tables, and passes
 * queries and inserts straight through.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.SdkInstance;

import database.QueryParams;

import schema.StatsColumns;
import schema.V3Columns;

/**
 * The in-app tables of one SdkInstance's database, created on first open.
 */
public final class DbAdapter {
    private final SQLiteDatabase database;

    public DbAdapter(Context context, SdkInstance sdkInstance) {
        // With app id "app", an instance with no storageKey opens inapp_app.db and one with a key
        // opens inapp_app_encrypted.db, so the two never share a file.
        String name = "inapp_" + sdkInstance.appId + (sdkInstance.storageKey == null ? "" : "_encrypted") + ".db";
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        database.execSQL(V3Columns.CREATE_TABLE);
        database.execSQL(StatsColumns.CREATE_TABLE);
    }

    public final Cursor query(String table, QueryParams params) {
        // No selection arguments are passed, so the selection must contain no ? placeholders; a
        // limit of 0 or less means no limit.
        return database.query(table, params.projection, params.selection, null, params.groupBy, params.having, params.orderBy, params.limit > 0 ? String.valueOf(params.limit) : null);
    }

    public final long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return database.insert(table, null, values);
    }
}
