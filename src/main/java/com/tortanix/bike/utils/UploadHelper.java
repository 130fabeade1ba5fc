package com.tortanix.bike.utils;

import com.tortanix.bike.app.AppConst;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture to the image host: POST <image host>upload?userId=<id>, multipart form with
 * the picture as field "file"; the answer's body text is the picture's URL.
 */
public class UploadHelper {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Uploads the local picture and returns its URL, or null when the upload failed. The request
     * runs on a background thread; the caller waits for it.
     */
    public static String uploadImage(String localPath, String userId) {
        FutureTask<String> task = new FutureTask<>(() -> upload(localPath, userId));
        new Thread(task, "image-upload").start();
        try {
            return task.get();
        } catch (Exception e) {
            LogUtil.e("upload failed: " + e);
            return null;
        }
    }

    private static String upload(String localPath, String userId) throws Exception {
        File file = new File(localPath);
        HttpUrl url = HttpUrl.get(AppConst.getImageHost() + "upload").newBuilder()
                .addQueryParameter("userId", userId == null ? "" : userId)
                .build();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType(file.getName()), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtil.e("upload failed: HTTP " + response.code());
                return null;
            }
            return response.body().string().trim();
        }
    }

    private static MediaType mediaType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) {
            return MediaType.get("image/png");
        } else if (name.endsWith(".gif")) {
            return MediaType.get("image/gif");
        } else if (name.endsWith(".webp")) {
            return MediaType.get("image/webp");
        }
        return MediaType.get("image/jpeg");
    }
}
