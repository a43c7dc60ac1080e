/*
 * Builds a Bundle tagged with a WeChat message type for each kind of share and sends it through
 * one IWXAPI object to a chat or to moments. getInstance keeps a single manager and on later calls
 * only replaces its context and listener through setUp. send maps the reply code onto the
 * listener's success, cancel or fail, and also reports a failure when the request is not accepted.
 */
package com.ixlario.sharelib.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixlario.sharelib.base.BaseManager;
import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat (FRIEND) or to moments (CIRCLES).
 */
public class ShareWeChatManager extends BaseManager {

    private static ShareWeChatManager instance;

    private IWXAPI api;

    private ShareWeChatManager(Context context, ShareCallBackListener callBackListener) {
        super(context, callBackListener);
        // Made once per manager and reused by every later getInstance call.
        api = WXAPIFactory.createWXAPI();
    }

    public static BaseManager getInstance(Context context, ShareCallBackListener callBackListener) {
        if (instance == null) {
            instance = new ShareWeChatManager(context, callBackListener);
        } else {
            // Only context and listener change; api stays the one created first.
            instance.setUp(context, callBackListener);
        }
        return instance;
    }

    @Override
    public ShareConfig.ShareChannel getChannelType() {
        return ShareConfig.ShareChannel.WECHAT;
    }

    @Override
    public boolean checkAppInstalled() {
        if (!api.isWXAppInstalled()) {
            callBackListener.notInstalledApp("您还未安装微信客户端");
            return false;
        }
        return true;
    }

    @Override
    public void shareTxt(String text, ShareConfig.ShareTarget target) {
        Bundle message = new Bundle();
        // KEY_TYPE tells the receiving side how to read the other keys; a text share carries only
        // KEY_TEXT besides it.
        message.putString(IWXAPI.KEY_TYPE, IWXAPI.TYPE_TEXT);
        message.putString(IWXAPI.KEY_TEXT, text);
        send(message, target);
    }

    @Override
    public void shareImage(String imageUrl, Bitmap bitmap, ShareConfig.ShareTarget target) {
        Bundle message = new Bundle();
        message.putString(IWXAPI.KEY_TYPE, IWXAPI.TYPE_IMAGE);
        message.putParcelable(IWXAPI.KEY_IMAGE, bitmap);
        send(message, target);
    }

    @Override
    public void shareUrl(String title, String desc, String url, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        // thumbOf picks the loaded bitmap first, then the thumb drawable when thumb is not 0, else
        // null, so a share with neither puts a null thumbnail in the bundle.
        send(media(IWXAPI.TYPE_WEBPAGE, title, desc, url, thumbOf(bitmap, thumb)), target);
    }

    @Override
    public void shareVideo(String title, String desc, String videoUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(media(IWXAPI.TYPE_VIDEO, title, desc, videoUrl, thumbOf(bitmap, thumb)), target);
    }

    @Override
    public void shareMusic(String title, String desc, String musicUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(media(IWXAPI.TYPE_MUSIC, title, desc, musicUrl, thumbOf(bitmap, thumb)), target);
    }

    /**
     * One builder serves webpage, video and music shares; the type string is the only field that
     * tells them apart.
     */
    private Bundle media(String type, String title, String desc, String url, Bitmap thumb) {
        Bundle message = new Bundle();
        message.putString(IWXAPI.KEY_TYPE, type);
        message.putString(IWXAPI.KEY_TITLE, title);
        message.putString(IWXAPI.KEY_DESCRIPTION, desc);
        message.putString(IWXAPI.KEY_URL, url);
        message.putParcelable(IWXAPI.KEY_THUMB, thumb);
        return message;
    }

    /**
     * The answer goes to the listener of the screen that shared, even if another one has taken
     * this manager since.
     */
    private void send(Bundle message, ShareConfig.ShareTarget target) {
        final ShareCallBackListener listener = callBackListener;
        // FRIEND maps to SCENE_SESSION; CIRCLES and any other value, null included, map to
        // SCENE_TIMELINE.
        int scene = target == ShareConfig.ShareTarget.FRIEND ? IWXAPI.SCENE_SESSION : IWXAPI.SCENE_TIMELINE;
        boolean sent = api.sendReq(scene, message, new IWXAPIEventHandler() {
            @Override
            public void onResp(int errCode) {
                // Only ERR_OK counts as success and only ERR_USER_CANCEL as cancel; every other
                // code becomes uShareFail.
                if (errCode == IWXAPIEventHandler.ERR_OK) {
                    listener.uShareSuccess();
                } else if (errCode == IWXAPIEventHandler.ERR_USER_CANCEL) {
                    listener.uShareCancel();
                } else {
                    listener.uShareFail();
                }
            }
        });
        // When sendReq returns false the failure is reported at once through the same captured
        // listener.
        if (!sent) {
            listener.uShareFail();
        }
    }
}
