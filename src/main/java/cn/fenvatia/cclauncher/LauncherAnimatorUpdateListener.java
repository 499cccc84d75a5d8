/*
 * Splits each Float animated value f into (1 - f, f) for subclasses; f = 0.3 gives (0.7, 0.3).
 */
package cn.fenvatia.cclauncher;

import android.animation.ex.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public void onAnimationUpdate(ValueAnimator animation) {
        Float f = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1f - f, f);
    }

    abstract void onAnimationUpdate(float a, float b);
}
