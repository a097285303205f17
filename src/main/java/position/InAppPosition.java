/*
 * Lists nudge positions, each with the Gravity value InAppShowHandler puts in the nudge's
 * FrameLayout params; ANY carries NO_GRAVITY.
 */
package position;

import android.view.Gravity;

/**
 * Where a nudge shows; ANY stands for all positions.
 */
public enum InAppPosition {
    TOP(Gravity.TOP),
    BOTTOM(Gravity.BOTTOM),
    CENTER(Gravity.CENTER),
    ANY(Gravity.NO_GRAVITY);

    public final int gravity;

    InAppPosition(int gravity) {
        this.gravity = gravity;
    }
}
