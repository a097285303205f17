/*
 * Lazily creates and keeps per-SdkInstance objects in three maps under one synchronized lock. The
 * maps are keyed by instance identity, since SdkInstance does not override equals. Each repository
 * is built with the cache of the same instance, so both see the same state.
 */
package inapp.view;

import android.content.Context;

import core.SdkInstance;

import java.util.HashMap;
import java.util.Map;

import repository.InAppCache;
import repository.InAppRepository;

/**
 * One display controller, repository and cache per SdkInstance.
 */
public final class InAppModule {
    public static final InAppModule INSTANCE = new InAppModule();
    private final Map<SdkInstance, InAppDisplayController> displayControllers = new HashMap<>();
    private final Map<SdkInstance, InAppRepository> repositories = new HashMap<>();
    private final Map<SdkInstance, InAppCache> caches = new HashMap<>();

    public final synchronized InAppDisplayController getDisplayController(SdkInstance sdkInstance) {
        return displayControllers.computeIfAbsent(sdkInstance, InAppDisplayController::new);
    }

    public final synchronized InAppRepository getRepository(Context context, SdkInstance sdkInstance) {
        // Only the first call's context is used, as its application context; later calls with
        // other contexts get the repository already made.
        return repositories.computeIfAbsent(sdkInstance, sdk -> new InAppRepository(context.getApplicationContext(), sdk, getCache(sdk)));
    }

    public final synchronized InAppCache getCache(SdkInstance sdkInstance) {
        return caches.computeIfAbsent(sdkInstance, sdk -> new InAppCache());
    }
}
