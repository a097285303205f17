/*
 * Declares the storage operations the in-app feature runs over its event and stats records. They
 * cover lookups by id, name and state, batched stats reads, inserts, status changes and deletions,
 * plus reads of parsed configuration.
 */
package inapp.migration;

import model.InAppEvent;
import model.InAppStat;
import model.StatsCache;

import java.util.List;

import org.json.JSONException;

import records.InAppRecord;

import sdk.SdkConfig;

import errors.InAppException;

import settings.InAppConfig;

public interface InAppDataStore {
    int countByKey(InAppStat stat);

    void deleteById(long id);

    void deleteExpired();

    void deleteStatsUpTo(long timestamp);

    List<InAppEvent> getAllEvents();

    List<InAppEvent> getEvents();

    /**
     * Configuration reads can fail on JSON parsing, and this one also with the feature's own
     * exception, so callers must handle both.
     */
    InAppConfig getInAppConfig() throws JSONException, InAppException;

    int getCount();

    InAppEvent getEventByName(String name);

    List<InAppEvent> getFailedEvents();

    long getFirstId();

    long getLastId();

    long getLatestId();

    List<InAppEvent> getPendingEvents();

    SdkConfig getSdkConfig() throws JSONException;

    StatsCache getStatsCache();

    List<InAppStat> getStatsBatch(int batchSize);

    List<InAppEvent> getUnsentEvents();

    long insertStat(InAppStat inAppStat);

    int insertRecord(InAppRecord inAppRecord, String key);

    boolean isEmpty();

    void clearAll();

    void markFailed(long id);

    void markSynced(long id);

    void saveEvents(List<InAppEvent> events);

    void markDelivered(long id);
}
