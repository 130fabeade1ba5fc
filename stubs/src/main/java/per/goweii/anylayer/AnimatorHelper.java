// Replacement for the AnyLayer library's animator helper in this project, written from the app's
// callers; not the library itself.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * In and out animations for a laid-out view: zoom from/to its centre, zoom with fading, and
 * sliding from/to below its parent's bottom edge.
 */
public final class AnimatorHelper {
    private static final long DURATION = 250;

    private AnimatorHelper() {
    }

    public static Animator createZoomInAnim(View target) {
        return in(together(
                ObjectAnimator.ofFloat(target, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0f, 1f)));
    }

    public static Animator createZoomOutAnim(View target) {
        return out(together(
                ObjectAnimator.ofFloat(target, View.SCALE_X, target.getScaleX(), 0f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, target.getScaleY(), 0f)));
    }

    public static Animator createZoomAlphaInAnim(View target) {
        return in(together(
                ObjectAnimator.ofFloat(target, View.SCALE_X, 0.5f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.5f, 1f),
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)));
    }

    public static Animator createZoomAlphaOutAnim(View target) {
        return out(together(
                ObjectAnimator.ofFloat(target, View.SCALE_X, target.getScaleX(), 0.5f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, target.getScaleY(), 0.5f),
                ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f)));
    }

    public static Animator createBottomInAnim(View target) {
        return in(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, distanceBelow(target), 0f));
    }

    public static Animator createBottomOutAnim(View target) {
        return out(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), distanceBelow(target)));
    }

    /** How far down the view must move to be just below its parent's bottom edge. */
    private static float distanceBelow(View target) {
        if (target.getParent() instanceof ViewGroup) {
            return ((ViewGroup) target.getParent()).getHeight() - target.getTop();
        }
        return target.getHeight();
    }

    private static AnimatorSet together(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    private static Animator in(Animator animator) {
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    private static Animator out(Animator animator) {
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }
}
