// Replacement for the XPopup library's side drawer in this project, written from the app's
// callers; not the library itself.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A drawer sliding in from the left over a dimmed screen. The view itself is the full-screen
 * overlay, shown in a see-through android.app.Dialog; getImplLayoutId()'s layout is its child at
 * the left, full height, so findViewById finds the layout's views.
 * Hooks: onCreate() once, after the layout is inflated on the first show(); onShow() when shown;
 * onDismiss() when gone. A tap on the dimmed area or the back key dismisses. The slide-in starts
 * when the drawer is first drawn; dismiss() slides it out (when it was laid out) and closes the
 * Dialog at the end.
 */
public abstract class DrawerPopupView extends FrameLayout {
    private static final long DURATION = 250;

    private View content;
    private Dialog dialog;
    private boolean dismissing;

    public DrawerPopupView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public DrawerPopupView show() {
        if (dialog != null) {
            return this;
        }
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.START;
            // Taps on the drawer stay in it instead of reaching the dimmed area.
            content.setClickable(true);
            addView(content, params);
            onCreate();
        }
        content.setTranslationX(0);
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                DrawerPopupView.this.dismiss();
            }
        };
        dialog.setContentView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog shown = dialog;
        dialog.setOnDismissListener(d -> onDialogGone(shown));
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (dialog == shown && !dismissing) {
                    content.setTranslationX(-content.getWidth());
                    content.animate().translationX(0).setDuration(DURATION).start();
                }
                return true;
            }
        });
        dialog.show();
        onShow();
        return this;
    }

    public void dismiss() {
        if (dialog == null || dismissing) {
            return;
        }
        dismissing = true;
        Dialog shown = dialog;
        content.animate().cancel();
        if (content.getWidth() == 0) {
            shown.dismiss();
            return;
        }
        content.animate().translationX(-content.getWidth()).setDuration(DURATION).withEndAction(() -> {
            if (shown.isShowing()) {
                shown.dismiss();
            }
        }).start();
    }

    /** The Dialog is closed, by dismiss() or otherwise (e.g. its activity went away). */
    private void onDialogGone(Dialog gone) {
        if (dialog != gone) {
            return;
        }
        dialog = null;
        dismissing = false;
        // Free this view for a later show() in a new Dialog.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
    }
}
