/*
 * Animator listener built from a BrowserFragment that it keeps no reference to; its end callback
 * only runs the adapter's default.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {



    public AnimationEndListener(final BrowserFragment fragment) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);

    }
}
