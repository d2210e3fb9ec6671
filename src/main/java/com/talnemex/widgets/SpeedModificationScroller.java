/*
 * Scroller that multiplies every scroll duration by a percentage factor, set through
 * setDurationFactorInPercent. It uses a quintic ease-out curve when no interpolator is passed.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedModificationScroller extends Scroller {
    public static final int BANNER_SCROLL_SPEED_DECREASE_IN_PERCENT = 350;
    private static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Computes (t - 1)^5 + 1, which maps 0 to 0 and 1 to 1 and moves fastest at the start,
            // slowing toward the end.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private int mDurationFactorInPercent = 100;

    public SpeedModificationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public SpeedModificationScroller(Context context) {
        super(context, DEFAULT_INTERPOLATOR);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Uses a 250 ms base scaled by the factor, so a factor of 350 gives 250 * 350 / 100 = 875
        // ms.
        super.startScroll(startX, startY, dx, dy, ((250 * mDurationFactorInPercent) / 100));
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A factor of 100 leaves the duration unchanged, and integer division truncates any
        // fraction.
        super.startScroll(startX, startY, dx, dy, ((duration * mDurationFactorInPercent) / 100));
    }

    public void setDurationFactorInPercent(int durationFactorInPercent) {
        this.mDurationFactorInPercent = durationFactorInPercent;
    }
}
