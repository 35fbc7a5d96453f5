package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Adds nothing to the adapter's onAnimationEnd; the BrowserFragment argument is ignored.
 */
public class AnimationEndListener2 extends AnimatorListenerAdapter {
    public AnimationEndListener2(BrowserFragment browserFragment) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }


}
