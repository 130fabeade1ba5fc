/*
 * Feeds the gallery picker's grid through Glide. Each path is center-cropped into the picker's
 * view, and the picker's cache trim empties Glide's in-memory cache.
 */
package com.tortanix.bike.adapter;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.tortanix.bike.app.BaseApplication;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * The gallery picker's image loader: shows each picture of the picker's grid with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        // The width and height hints go unused, since Glide sizes the load to the view's own
        // laid-out size.
        Glide.with(context)
                .load(path)
                .centerCrop()
                .into(galleryImageView);
    }

    @Override
    public void clearMemoryCache() {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(BaseApplication.getContext()).clearMemory();
    }
}
