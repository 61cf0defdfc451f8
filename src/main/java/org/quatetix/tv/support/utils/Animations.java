/*
 * Starts fire-and-forget alpha animations on a view; each call builds, times and starts a new
 * ObjectAnimator and keeps no reference to it.
 */
package org.quatetix.tv.support.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class Animations {

    public static void fadeIn(View view, int duration, float alpha) {
        // The animation always starts from fully transparent, so a view that is already visible
        // jumps to 0 before rising to alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, alpha);
        animator.setDuration(duration);
        animator.start();
    }

    public static void fadeOut(View view, int duration) {
        // The animation runs from 1 to 0 whatever the current alpha is, and the view keeps its
        // place in the layout at alpha 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(duration);
        animator.start();
    }
}
