// Replacement for the AnyLayer library's dialog layer in this project, written from the app's
// callers; not the library itself.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A layer shown in a full-screen, see-through android.app.Dialog: a root view filled with the
 * background colour, holding the content view at the given gravity. The content is inflated with
 * the activity's inflater (its theme). Its in animation starts when it is first drawn; on dismiss
 * the out animation plays (when the content was laid out) and the Dialog closes at its end.
 * A tap on the background dismisses when cancelableOnTouchOutside, the back key when
 * cancelableOnClickKeyBack.
 */
public class DialogLayer extends Layer {
    private final Context context;
    private int contentLayoutId;
    private int gravity = Gravity.CENTER;
    private int backgroundColor = Color.TRANSPARENT;
    private AnimatorCreator contentAnimator;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;

    private Dialog dialog;
    private FrameLayout child;
    private View content;
    private Animator runningAnimator;
    private boolean dismissing;

    DialogLayer(Context context) {
        this.context = context;
    }

    public DialogLayer contentView(int layoutId) {
        this.contentLayoutId = layoutId;
        return this;
    }

    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogLayer backgroundColorInt(int colorInt) {
        this.backgroundColor = colorInt;
        return this;
    }

    public DialogLayer contentAnimator(AnimatorCreator contentAnimator) {
        this.contentAnimator = contentAnimator;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        this.cancelableOnClickKeyBack = cancelable;
        return this;
    }

    @Override
    public View getChild() {
        return child;
    }

    @Override
    public void show() {
        if (dialog != null) {
            return;
        }
        child = new FrameLayout(context);
        child.setBackgroundColor(backgroundColor);
        child.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) {
                dismiss();
            }
        });
        content = LayoutInflater.from(context).inflate(contentLayoutId, child, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.gravity = gravity;
        // Taps on the content stay in it instead of reaching the background.
        content.setClickable(true);
        child.addView(content, params);

        bindViews();

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (cancelableOnClickKeyBack) {
                    DialogLayer.this.dismiss();
                }
            }
        };
        dialog.setContentView(child, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog shown = dialog;
        dialog.setOnDismissListener(d -> onDialogGone(shown));
        if (contentAnimator != null) {
            View animated = content;
            animated.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    animated.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (dialog == shown && !dismissing) {
                        runningAnimator = contentAnimator.createInAnimator(animated);
                        if (runningAnimator != null) {
                            runningAnimator.start();
                        }
                    }
                    return true;
                }
            });
        }
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog == null || dismissing) {
            return;
        }
        dismissing = true;
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismissing(this);
        }
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
        Dialog shown = dialog;
        boolean laidOut = content.getWidth() > 0 && content.getHeight() > 0;
        Animator out = contentAnimator != null && laidOut ? contentAnimator.createOutAnimator(content) : null;
        if (out == null) {
            shown.dismiss();
            return;
        }
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shown.isShowing()) {
                    shown.dismiss();
                }
            }
        });
        runningAnimator = out;
        out.start();
    }

    /** The Dialog is closed, by dismiss() or otherwise (e.g. its activity went away). */
    private void onDialogGone(Dialog gone) {
        if (dialog != gone) {
            return;
        }
        if (!dismissing) {
            for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
                listener.onDismissing(this);
            }
        }
        dialog = null;
        dismissing = false;
        runningAnimator = null;
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismissed(this);
        }
    }
}
