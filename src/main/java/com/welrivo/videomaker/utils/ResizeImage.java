package com.welrivo.videomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.welrivo.videomaker.interfaces.ResizeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Scales an image down so its longer side is at most MAX_SIDE pixels and writes it as a jpg into
 * GetImagePath. The callback gets the new file's path on the main thread, or the source's own path
 * when it could not be read or written.
 */
public class ResizeImage {
    private static final int MAX_SIDE = 2048;
    private final Context context;
    private final Uri uri;

    public ResizeImage(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public void getResizedImage(final ResizeCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(in, null, bounds);
                    }
                    // Halves the size while decoding until the longer side fits, then scales the rest.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                        options.inSampleSize *= 2;
                    }
                    Bitmap bitmap;
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    if (scale < 1f) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                    }
                    File file = new File(AndroidPlugin.GetImagePath(), "resized_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    return file.getPath();
                } catch (Exception e) {
                    Log.e("ResizeImage", e.toString());
                    return uri.getPath();
                }
            }

            @Override
            protected void onPostExecute(String path) {
                callback.onResized(path);
            }
        }.execute();
    }
}
