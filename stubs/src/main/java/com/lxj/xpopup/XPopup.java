// Replacement for the XPopup library's entry point in this project, written from the app's
// callers; not the library itself.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.DrawerPopupView;

/**
 * Builds popups: new XPopup.Builder(context).asCustom(popupView).show().
 */
public class XPopup {

    private XPopup() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** The popup to show; show() is called on what this returns. */
        public DrawerPopupView asCustom(DrawerPopupView popupView) {
            return popupView;
        }
    }
}
