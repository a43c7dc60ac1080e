/*
 * Builds Bundles of WbShareHandler keys and posts them through one WbShareHandler, ignoring the
 * target in every share method. getInstance keeps a single manager, and later calls swap in the
 * caller's context and listener through setUp. send wraps each post in a WbShareCallback whose
 * three outcomes map one to one onto the listener's success, cancel and fail.
 */
package com.ixlario.sharelib.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixlario.sharelib.base.BaseManager;
import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Posts to the user's Weibo. Weibo has no single-chat target, so both targets post.
 */
public class ShareWeiboManager extends BaseManager {

    private static ShareWeiboManager instance;

    private WbShareHandler shareHandler;

    private ShareWeiboManager(Context context, ShareCallBackListener callBackListener) {
        super(context, callBackListener);
        // Created with the manager and kept for its lifetime; setUp never replaces it.
        shareHandler = new WbShareHandler();
    }

    public static BaseManager getInstance(Context context, ShareCallBackListener callBackListener) {
        if (instance == null) {
            instance = new ShareWeiboManager(context, callBackListener);
        } else {
            // A later screen reuses this instance, so its listener now receives checkAppInstalled
            // and share results.
            instance.setUp(context, callBackListener);
        }
        return instance;
    }

    @Override
    public ShareConfig.ShareChannel getChannelType() {
        return ShareConfig.ShareChannel.WEIBO;
    }

    @Override
    public boolean checkAppInstalled() {
        if (!shareHandler.isWbAppInstalled()) {
            callBackListener.notInstalledApp("您还未安装微博客户端");
            return false;
        }
        return true;
    }

    @Override
    public void shareTxt(String text, ShareConfig.ShareTarget target) {
        Bundle post = new Bundle();
        post.putString(WbShareHandler.KEY_TEXT, text);
        // No target is passed on, so FRIEND and CIRCLES make the same post.
        send(post);
    }

    @Override
    public void shareImage(String imageUrl, Bitmap bitmap, ShareConfig.ShareTarget target) {
        Bundle post = new Bundle();
        post.putParcelable(WbShareHandler.KEY_IMAGE, bitmap);
        send(post);
    }

    @Override
    public void shareUrl(String title, String desc, String url, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        // Link, video and music shares differ only in the url; thumbOf gives the loaded bitmap,
        // else the decoded thumb drawable when thumb is not 0, else null.
        send(link(title, desc, url, thumbOf(bitmap, thumb)));
    }

    @Override
    public void shareVideo(String title, String desc, String videoUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(link(title, desc, videoUrl, thumbOf(bitmap, thumb)));
    }

    @Override
    public void shareMusic(String title, String desc, String musicUrl, String thumbUrl, int thumb, Bitmap bitmap, ShareConfig.ShareTarget target) {
        send(link(title, desc, musicUrl, thumbOf(bitmap, thumb)));
    }

    /**
     * The post text is the title, so the link shows under it.
     */
    private Bundle link(String title, String desc, String url, Bitmap thumb) {
        Bundle post = new Bundle();
        post.putString(WbShareHandler.KEY_TEXT, title);
        // The title is also sent as the card title, next to desc, url and the thumbnail.
        post.putString(WbShareHandler.KEY_TITLE, title);
        post.putString(WbShareHandler.KEY_DESCRIPTION, desc);
        post.putString(WbShareHandler.KEY_URL, url);
        post.putParcelable(WbShareHandler.KEY_THUMB, thumb);
        return post;
    }

    private void send(Bundle post) {
        // Held in a final local so a later setUp by another screen does not redirect this post's
        // outcome.
        final ShareCallBackListener listener = callBackListener;
        shareHandler.shareMessage(post, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                listener.uShareSuccess();
            }

            @Override
            public void onWbShareCancel() {
                listener.uShareCancel();
            }

            @Override
            public void onWbShareFail() {
                listener.uShareFail();
            }
        });
    }
}
