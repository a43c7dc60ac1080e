package com.ixlario.sharelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads share thumbnails.
 */
public class ImageFactory {

    private static final String TAG = "ImageFactory";

    public interface ImageCallBack {
        /**
         * Called on the main thread with the loaded image, never with null.
         */
        void callback(Bitmap bitmap);
    }

    /**
     * Downloads url on a worker thread and scales the image to width by height. When the image
     * cannot be loaded the callback is not called.
     */
    public static void loadBitmap(Context context, final String url, final ImageCallBack callBack, final int width, final int height) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    Bitmap source = BitmapFactory.decodeStream(in);
                    if (source != null) {
                        bitmap = Bitmap.createScaledBitmap(source, width, height, true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadBitmap " + url + ": " + e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
                if (bitmap != null) {
                    final Bitmap result = bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.callback(result);
                        }
                    });
                }
            }
        }.start();
    }
}
