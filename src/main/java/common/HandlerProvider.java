/*
 * Gives every caller a fresh Handler on the main looper; handlers on one looper share its queue,
 * so posts made through separate calls still run in post order.
 */
package common;

import android.os.Handler;
import android.os.Looper;

public final class HandlerProvider {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * A handler on the main looper, where views are touched and listeners are answered.
         */
        public final Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }
}
