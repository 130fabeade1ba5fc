// Replacement for the gallery picker library's entry point in this project, written from the
// app's callers; not the library itself.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Toast;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the pictures in the configured folder on external storage (newest first, leaving out
 * those already chosen) in a dialog; tapping one hands its path to the callback.
 * Callback order: onStart, then onSuccess or onCancel or onError, then onFinish.
 */
public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private GalleryConfig galleryConfig;

    private GalleryPick() {
    }

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    /**
     * Unlike the library, whose open starts its own picture-grid activity, this stub shows a plain
     * dialog of the files directly inside the configured folder and hands back one path per pick;
     * the config's image loader and any multi-select limit are not used here.
     */
    public void open(Activity activity) {
        if (galleryConfig == null || galleryConfig.getIHandlerCallBack() == null) {
            return;
        }
        IHandlerCallBack callBack = galleryConfig.getIHandlerCallBack();
        callBack.onStart();

        File folder = new File(Environment.getExternalStorageDirectory(), galleryConfig.getFilePath());
        List<File> pictures = listPictures(folder, galleryConfig.getPathList());
        if (pictures.isEmpty()) {
            Toast.makeText(activity, "没有找到图片", Toast.LENGTH_SHORT).show();
            callBack.onError();
            callBack.onFinish();
            return;
        }

        String[] names = new String[pictures.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = pictures.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(names, (dialog, which) -> {
                    List<String> picked = new ArrayList<>();
                    picked.add(pictures.get(which).getAbsolutePath());
                    callBack.onSuccess(picked);
                    callBack.onFinish();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    callBack.onCancel();
                    callBack.onFinish();
                })
                .show();
    }

    private static List<File> listPictures(File folder, List<String> alreadyChosen) {
        List<File> pictures = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return pictures;
        }
        for (File file : files) {
            if (file.isFile() && isPicture(file.getName()) && !alreadyChosen.contains(file.getAbsolutePath())) {
                pictures.add(file);
            }
        }
        Collections.sort(pictures, Comparator.comparingLong(File::lastModified).reversed()
                .thenComparing(File::getName));
        return pictures;
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : PICTURE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
