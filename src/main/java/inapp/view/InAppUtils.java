/*
 * Keeps process-wide nudge state in one singleton shared by every SdkInstance: a lock object for
 * callers to synchronize on, the positions a showing nudge holds, the positions the config closes,
 * and an app id. The position sets are concurrent, so a single check or update needs no lock. A
 * check followed by blockPosition acts as one step only when both run inside getLock.
 */
package inapp.view;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import position.InAppPosition;

/**
 * State shared by every SdkInstance: the app id, the nudge lock, the positions that a nudge has
 * taken and those that the synced config closes to nudges.
 */
public final class InAppUtils {
    public static final InAppUtils INSTANCE = new InAppUtils();
    private final Object lock = new Object();
    private final Set<InAppPosition> blockedPositions = ConcurrentHashMap.newKeySet();
    private final Set<InAppPosition> restrictedPositions = ConcurrentHashMap.newKeySet();
    private volatile String appId;

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final Object getLock() {
        return lock;
    }

    public final boolean isPositionBlocked(InAppPosition position) {
        return blockedPositions.contains(position);
    }

    public final void blockPosition(InAppPosition position) {
        blockedPositions.add(position);
    }

    public final void releasePosition(InAppPosition position) {
        blockedPositions.remove(position);
    }

    public final boolean isPositionRestricted(InAppPosition position) {
        return restrictedPositions.contains(position);
    }

    /**
     * Replaces the whole set, so positions left out of the new collection are open again.
     */
    public final void restrictPositions(Collection<InAppPosition> positions) {
        restrictedPositions.clear();
        restrictedPositions.addAll(positions);
    }
}
