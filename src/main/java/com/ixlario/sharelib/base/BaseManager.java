package com.ixlario.sharelib.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;

/**
 * One app to share through. Each subclass keeps a single instance; getInstance hands it the
 * context and listener of the screen that shares now. The outcome of a share reaches the listener
 * later, on the main thread.
 */
public abstract class BaseManager {

    protected Context context;
    protected ShareCallBackListener callBackListener;

    protected BaseManager(Context context, ShareCallBackListener callBackListener) {
        setUp(context, callBackListener);
    }

    protected void setUp(Context context, ShareCallBackListener callBackListener) {
        this.context = context;
        this.callBackListener = callBackListener;
    }

    public abstract ShareConfig.ShareChannel getChannelType();

    /**
     * When the app is missing, the listener is told through notInstalledApp and false comes back.
     */
    public abstract boolean checkAppInstalled();

    public abstract void shareTxt(String text, ShareConfig.ShareTarget target);

    public abstract void shareImage(String imageUrl, Bitmap bitmap, ShareConfig.ShareTarget target);

    /**
     * thumbUrl is the address the bitmap was loaded from; thumb is a drawable used when no bitmap
     * arrived.
     */
    public abstract void shareUrl(String title, String desc, String url, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target);

    public abstract void shareVideo(String title, String desc, String videoUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target);

    public abstract void shareMusic(String title, String desc, String musicUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target);

    /**
     * The share SDKs answer through their own listeners, so no activity result carries a share
     * outcome; a channel whose SDK does would handle it here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The loaded bitmap, else the thumb drawable, else null.
     */
    protected Bitmap thumbOf(Bitmap bitmap, int thumb) {
        if (bitmap == null && thumb != 0) {
            return BitmapFactory.decodeResource(context.getResources(), thumb);
        }
        return bitmap;
    }
}
