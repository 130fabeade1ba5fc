// Replacement for the AnyLayer library's layer base in this project, written from the app's
// callers; not the library itself.
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view shown above the screen. Data binders and click listeners given before show() are applied
 * when it shows; dismiss listeners hear when it starts to go and when it is gone.
 */
public abstract class Layer {
    final List<DataBinder> dataBinders = new ArrayList<>();
    final List<ClickBinding> clickBindings = new ArrayList<>();
    final List<OnDismissListener> dismissListeners = new ArrayList<>();

    /** The layer's root view (background and content); null until shown. */
    public abstract View getChild();

    public abstract void show();

    public abstract void dismiss();

    public Layer bindData(DataBinder dataBinder) {
        dataBinders.add(dataBinder);
        return this;
    }

    /** Calls the listener when a view with one of the ids inside the layer is clicked. */
    public Layer onClick(OnClickListener listener, int... viewIds) {
        clickBindings.add(new ClickBinding(listener, viewIds));
        return this;
    }

    public Layer onDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
        return this;
    }

    /** Runs the binders and attaches the click listeners to the views of getChild(). */
    void bindViews() {
        for (DataBinder binder : dataBinders) {
            binder.bindData(this);
        }
        for (ClickBinding binding : clickBindings) {
            for (int id : binding.viewIds) {
                View view = getChild().findViewById(id);
                if (view != null) {
                    view.setOnClickListener(v -> binding.listener.onClick(this, v));
                }
            }
        }
    }

    static final class ClickBinding {
        final OnClickListener listener;
        final int[] viewIds;

        ClickBinding(OnClickListener listener, int[] viewIds) {
            this.listener = listener;
            this.viewIds = viewIds;
        }
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    public interface OnDismissListener {
        /** The layer starts to go (its out animation starts). */
        void onDismissing(Layer layer);

        /** The layer is gone. */
        void onDismissed(Layer layer);
    }

    /** Animations of the content when it comes in and goes out. */
    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }
}
