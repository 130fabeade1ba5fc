// Replacement for the gallery picker library's configuration in this project, written from the
// app's callers; not the library itself.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * What GalleryPick.open needs: the folder to list, the pictures already chosen and the callback.
 * This picker lists file names, picks one picture at a time and neither crops nor offers a
 * camera, so the image loader, multi-select, crop, camera and provider settings are accepted and
 * not used.
 */
public class GalleryConfig {
    private final IHandlerCallBack iHandlerCallBack;
    private final List<String> pathList;
    private final String filePath;

    private GalleryConfig(Builder builder) {
        this.iHandlerCallBack = builder.iHandlerCallBack;
        this.pathList = builder.pathList;
        this.filePath = builder.filePath;
    }

    public IHandlerCallBack getIHandlerCallBack() {
        return iHandlerCallBack;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private IHandlerCallBack iHandlerCallBack;
        private List<String> pathList = new ArrayList<>();
        private String filePath = "/Gallery/Pictures";

        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        public Builder provider(String provider) {
            return this;
        }

        public Builder pathList(List<String> pathList) {
            this.pathList = pathList == null ? new ArrayList<>() : pathList;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            return this;
        }

        public Builder multiSelect(boolean multiSelect, int maxSize) {
            return this;
        }

        public Builder maxSize(int maxSize) {
            return this;
        }

        public Builder crop(boolean crop) {
            return this;
        }

        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            return this;
        }

        /** Folder under the external storage root whose pictures are listed. */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
