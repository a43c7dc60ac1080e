/*
 * Collects share parameters through the nested Builder and starts loading a bitmap as soon as the
 * control is created. It later hands the stored values to a channel manager chosen by one of the
 * ShareTo methods. Loading reports back through callback, which stores the bitmap on the builder,
 * so the builder is state shared by every share helper. Each ShareTo method passes a manager and a
 * friend-or-circles flag to call, which checks that the app is installed, may stop early for the
 * WECHAT channel, and then dispatches on the share type. onActivityResult forwards to whichever
 * manager call stored last.
 */
package com.ixlario.sharelib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixlario.sharelib.base.BaseManager;
import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;
import com.ixlario.sharelib.qq.ShareQQManager;
import com.ixlario.sharelib.util.ImageFactory;
import com.ixlario.sharelib.wechat.ShareWeChatManager;
import com.ixlario.sharelib.weibo.ShareWeiboManager;

public class ShareControl implements ImageFactory.ImageCallBack {

    protected Builder builder;
    protected BaseManager manager;

    /**
     * For IMG the bitmap is loaded from shareImage, and for every other type from thumbStr. When
     * the chosen string is empty nothing is loaded and builder.bitmap keeps its current value.
     */
    public ShareControl(Builder builder) {
        this.builder = builder;
        if (builder.shareType == ShareConfig.ShareType.IMG) {
            if (!TextUtils.isEmpty(builder.shareImage)) {
                Log.e("===shareImage===",builder.shareImage);
                ImageFactory.loadBitmap(builder.context, builder.shareImage, this, 150, 150);
            }
        } else {
            if (!TextUtils.isEmpty(builder.thumbStr)) {
                ImageFactory.loadBitmap(builder.context, builder.thumbStr, this, 150, 150);
            }
        }
    }

    /**
     * Stores the bitmap delivered by ImageFactory on the builder, where every share helper and the
     * WECHAT check in call read it.
     */
    @Override
    public void callback(Bitmap bitmap) {
        this.builder.bitmap = bitmap;
        Log.e("===bitmap===",bitmap.toString());
    }

    /**
     * Each helper below forwards the matching builder fields to the current manager with a fixed
     * FRIEND or CIRCLES target. They rely on call having set manager first.
     */
    private void shareTxtToFriend() {
        manager.shareTxt(builder.shareContent, ShareConfig.ShareTarget.FRIEND);
    }

    private void shareTxtToCircles() {
        manager.shareTxt(builder.shareContent, ShareConfig.ShareTarget.CIRCLES);
    }

    private void shareImgToFriend() {
        manager.shareImage(builder.shareImage, builder.bitmap, ShareConfig.ShareTarget.FRIEND);
    }

    private void shareImgToCircles() {
        manager.shareImage(builder.shareImage, builder.bitmap, ShareConfig.ShareTarget.CIRCLES);
    }

    private void shareMusicToFriend() {
        manager.shareMusic(builder.title, builder.desc, builder.shareMusicUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.FRIEND);
    }

    private void shareMusicToCircles() {
        manager.shareMusic(builder.title, builder.desc, builder.shareMusicUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.CIRCLES);
    }

    /**
     * The video helpers differ from the music and URL helpers only in passing shareVedioUrl as the
     * link.
     */
    private void shareVedioToFriend() {
        manager.shareVideo(builder.title, builder.desc, builder.shareVedioUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.FRIEND);
    }

    private void shareVedioToCircles() {
        manager.shareVideo(builder.title, builder.desc, builder.shareVedioUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.CIRCLES);
    }

    private void shareUrlToFriend() {
        manager.shareUrl(builder.title, builder.desc, builder.shareUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.FRIEND);
    }

    private void shareUrlToCircles() {
        manager.shareUrl(builder.title, builder.desc, builder.shareUrl, builder.thumbStr, builder.thumb, builder.bitmap, ShareConfig.ShareTarget.CIRCLES);
    }

    /**
     * The manager is stored before anything else so the helpers and onActivityResult use it. If
     * checkAppInstalled is false, nothing is shared. toFriend picks the FRIEND helper when true
     * and the CIRCLES helper when false.
     */
    private void call(@NonNull BaseManager manager, boolean toFriend) {
        this.manager = manager;
        if (manager.checkAppInstalled()) {
            // Only the WECHAT channel has an extra precondition: it needs a thumbnail or image
            // string and a loaded bitmap, or it returns with no share. For example, a URL share
            // with thumbStr set whose bitmap has not arrived yet stops here. Other channels fall
            // through, because the switch has no default.
            switch (manager.getChannelType()) {
                case WECHAT:
                    if ((TextUtils.isEmpty(builder.thumbStr) && TextUtils.isEmpty(builder.shareImage)) || builder.bitmap == null) {
                        return;
                    }
                    break;
            }
            // The Builder sets no default type, so setShareType must be called before sharing. A
            // null type makes this enum switch throw NullPointerException.
            switch (builder.shareType) {
                case TXT:
                    if (toFriend) {
                        shareTxtToFriend();
                    } else {
                        shareTxtToCircles();
                    }
                    break;
                case IMG:
                    if (toFriend) {
                        shareImgToFriend();
                    } else {
                        shareImgToCircles();
                    }
                    break;

                case URL:
                    if (toFriend) {
                        shareUrlToFriend();
                    } else {
                        shareUrlToCircles();
                    }
                    break;
                case VIDEO:
                    if (toFriend) {
                        shareVedioToFriend();
                    } else {
                        shareVedioToCircles();
                    }
                    break;
                case MUSIC:
                    if (toFriend) {
                        shareMusicToFriend();
                    } else {
                        shareMusicToCircles();
                    }
                    break;
            }
        }
    }

    /**
     * ShareWeChatManager and ShareQQManager each back two entry points that differ only in the
     * flag.
     */
    public void ShareToWeChat() {
        call(ShareWeChatManager.getInstance(builder.context, builder.callBackListener), true);
    }

    public void ShareToWeChatCircles() {
        call(ShareWeChatManager.getInstance(builder.context, builder.callBackListener), false);
    }

    /**
     * Always passes false, so this channel gets the CIRCLES helpers.
     */
    public void ShareToWeiBo() {
        call(ShareWeiboManager.getInstance(builder.context, builder.callBackListener), false);
    }

    public void ShareToQQ() {
        call(ShareQQManager.getInstance(builder.context, builder.callBackListener), true);
    }

    public void ShareToQZone() {
        call(ShareQQManager.getInstance(builder.context, builder.callBackListener), false);
    }

    /**
     * Forwards to the manager saved by the most recent call. Before any ShareTo method has run,
     * manager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each setter stores one field and returns the same Builder. create hands this Builder itself
     * to ShareControl, which keeps the reference, so later changes to the Builder are seen by the
     * control.
     */
    public static class Builder {
        //分享标题
        String title;

        //分享描述
        String desc;

        //分享文本内容
        String shareContent;

        //分享纯图
        String shareImage;

        //所需分享图片的缩略图
        int thumb;
        //所需分享图片的缩略图Url
        String thumbStr;

        //网络链接
        String shareUrl;

        //音乐链接
        String shareMusicUrl;

        //视频链接
        String shareVedioUrl;

        /**
         * 回调监听
         */
        ShareCallBackListener callBackListener;

        //分享方式
        ShareConfig.ShareType shareType;

        //分享缩略图Bitmap
        Bitmap bitmap;

        /**
         * Used for bitmap loading in the ShareControl constructor and for getting every manager.
         */
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置分享标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置分享文本内容
         */
        public Builder setShareContent(String shareContent) {
            this.shareContent = shareContent;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        /**
         * 设置分享网络链接
         */
        public Builder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        /**
         * 设置分享纯图
         */
        public Builder setShareImage(String shareImage) {
            this.shareImage = shareImage;
            return this;
        }

        /**
         * 设置音乐链接
         */
        public Builder setShareMusicUrl(String shareMusicUrl) {
            this.shareMusicUrl = shareMusicUrl;
            return this;
        }

        /**
         * 设置分享类型
         */
        public Builder setShareType(ShareConfig.ShareType shareType) {
            this.shareType = shareType;
            return this;
        }

        /**
         * 设置分享图片的缩略图Url
         */
        public Builder setThumb(String thumb) {
            // The String overload fills thumbStr, which drives bitmap loading and the WECHAT
            // check. The int overload fills thumb, which is only passed through to managers.
            this.thumbStr = thumb;
            return this;
        }

        /**
         * 设置分享图片的缩略图
         */
        public Builder setThumb(int thumb) {
            this.thumb = thumb;
            return this;
        }

        /**
         * 设置视频网络链接
         */
        public Builder setShareVedioUrl(String shareVedioUrl) {
            this.shareVedioUrl = shareVedioUrl;
            return this;
        }

        /**
         * 设置回调监听
         */
        public Builder setCallBackListener(ShareCallBackListener callBackListener) {
            this.callBackListener = callBackListener;
            return this;
        }

        /**
         * Loading starts inside the ShareControl constructor, so shareType, shareImage and
         * thumbStr must be set before create.
         */
        public ShareControl create() {
            return new ShareControl(this);
        }
    }
}
