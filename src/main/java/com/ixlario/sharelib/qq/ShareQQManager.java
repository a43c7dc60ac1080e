/*
 * Turns each kind of share into a Bundle of Tencent keys and hands it to one Tencent object, which
 * sends it to a QQ chat or to QZone depending on the target. getInstance keeps one shared manager
 * and, on each later call, only swaps in the caller's context and listener through setUp, so
 * checkAppInstalled and later shares report to the listener set most recently. Each share's
 * outcome arrives through an IUiListener built in send, which maps it onto the listener's success,
 * fail or cancel.
 */
package com.ixlario.sharelib.qq;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.ixlario.sharelib.base.BaseManager;
import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares to a QQ friend (FRIEND) or to QZone (CIRCLES).
 */
public class ShareQQManager extends BaseManager {

    private static final String TAG = "ShareQQManager";

    private static ShareQQManager instance;

    private Tencent tencent;

    private ShareQQManager(Context context, ShareCallBackListener callBackListener) {
        super(context, callBackListener);
        // Created once with the manager; later getInstance calls reuse it rather than create
        // another.
        tencent = Tencent.createInstance();
    }

    public static BaseManager getInstance(Context context, ShareCallBackListener callBackListener) {
        if (instance == null) {
            instance = new ShareQQManager(context, callBackListener);
        } else {
            // The existing instance is reused, so a second screen replaces the first one's context
            // and listener here.
            instance.setUp(context, callBackListener);
        }
        return instance;
    }

    @Override
    public ShareConfig.ShareChannel getChannelType() {
        return ShareConfig.ShareChannel.QQ;
    }

    @Override
    public boolean checkAppInstalled() {
        if (!tencent.isQQInstalled()) {
            callBackListener.notInstalledApp("您还未安装QQ客户端");
            return false;
        }
        return true;
    }

    @Override
    public void shareTxt(String text, ShareConfig.ShareTarget target) {
        Bundle params = new Bundle();
        // Plain text travels under the summary key, the same key that carries desc in link.
        params.putString(Tencent.KEY_SUMMARY, text);
        send(params, target);
    }

    @Override
    public void shareImage(String imageUrl, Bitmap bitmap, ShareConfig.ShareTarget target) {
        Bundle params = new Bundle();
        params.putParcelable(Tencent.KEY_IMAGE, bitmap);
        send(params, target);
    }

    @Override
    public void shareUrl(String title, String desc, String url, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        // thumbOf supplies the loaded bitmap, or the decoded thumb drawable when bitmap is null
        // and thumb is not 0, else null.
        send(link(title, desc, url, thumbOf(bitmap, thumb)), target);
    }

    @Override
    public void shareVideo(String title, String desc, String videoUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(link(title, desc, videoUrl, thumbOf(bitmap, thumb)), target);
    }

    @Override
    public void shareMusic(String title, String desc, String musicUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(link(title, desc, musicUrl, thumbOf(bitmap, thumb)), target);
    }

    /**
     * URL, video and music shares all produce this same link bundle; only the url passed in
     * differs.
     */
    private Bundle link(String title, String desc, String url, Bitmap thumb) {
        Bundle params = new Bundle();
        params.putString(Tencent.KEY_TITLE, title);
        params.putString(Tencent.KEY_SUMMARY, desc);
        params.putString(Tencent.KEY_TARGET_URL, url);
        params.putParcelable(Tencent.KEY_IMAGE, thumb);
        return params;
    }

    private void send(Bundle params, ShareConfig.ShareTarget target) {
        // Captured now, so the answer reaches the screen that shared even if setUp swaps the
        // listener before the SDK replies.
        final ShareCallBackListener listener = callBackListener;
        IUiListener uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.uShareSuccess();
            }

            @Override
            public void onError(UiError error) {
                Log.e(TAG, "share failed: " + error.errorMessage);
                listener.uShareFail();
            }

            @Override
            public void onCancel() {
                listener.uShareCancel();
            }
        };
        // Any target other than FRIEND, including null, goes to QZone.
        if (target == ShareConfig.ShareTarget.FRIEND) {
            tencent.shareToQQ(params, uiListener);
        } else {
            tencent.shareToQzone(params, uiListener);
        }
    }
}
