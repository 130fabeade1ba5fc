// Replacement for the AnyLayer library's entry point in this project, written from the app's
// callers; not the library itself.
package per.goweii.anylayer;

import android.content.Context;

/**
 * Creates layers.
 */
public final class AnyLayer {

    private AnyLayer() {
    }

    /** A dialog layer over the given activity. */
    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }
}
