// Replacement for the gallery picker library's ImageLoader interface in this project, written
// from the app's callers; not the library itself.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;

import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * Loads one picture of the picker into an image view.
 */
public interface ImageLoader {

    void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height);

    void clearMemoryCache();
}
