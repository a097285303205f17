/*
 * Maps the library's levels onto android.util.Log priorities under the single tag InApp.
 */
package logging;

import android.util.Log;

import kotlin.jvm.functions.Function0;

/**
 * Writes the library's log lines through android.util.Log. Levels: 1 error, 2 warn, 3 info,
 * 4 debug, 5 verbose; a message is built only when its level is loggable for the tag.
 */
public final class Logger {
    private static final String TAG = "InApp";

    public final void log(int level, Throwable throwable, Function0<String> message) {
        // Log.ERROR is 6, so level 1 gives ERROR (6), level 3 gives INFO (4) and level 5 gives
        // VERBOSE (2).
        int priority = Log.ERROR + 1 - level;
        if (!Log.isLoggable(TAG, priority)) {
            return;
        }
        String text = message.invoke();
        Log.println(priority, TAG, throwable == null ? text : text + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Default-argument form of log: mask bit 1 takes the default level (info), bit 2 no throwable.
     */
    public static final void log$default(Logger logger, int level, Throwable throwable, Function0<String> message, int mask, Object marker) {
        // Callers here pass mask 3, so both defaults apply: info level and no throwable, whatever
        // level was passed.
        logger.log((mask & 1) != 0 ? 3 : level, (mask & 2) != 0 ? null : throwable, message);
    }
}
