/*
 * Callback through which a self-handled in-app's data reaches the app.
 */
package listener;

import selfhandled.SelfHandledData;

/**
 * The app's listener for self-handled in-apps; data is null when there is none to hand over.
 */
public interface InAppListener {
    void onSelfHandledAvailable(SelfHandledData data);
}
