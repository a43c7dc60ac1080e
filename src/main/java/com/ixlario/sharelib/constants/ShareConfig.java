package com.ixlario.sharelib.constants;

/**
 * What is shared, to whom, and through which app.
 */
public class ShareConfig {

    /**
     * 分享方式
     */
    public enum ShareType {
        TXT, IMG, URL, VIDEO, MUSIC
    }

    /**
     * FRIEND is a single chat; CIRCLES is the public feed (WeChat moments, QZone). Weibo has only
     * the feed.
     */
    public enum ShareTarget {
        FRIEND, CIRCLES
    }

    /**
     * The app a manager shares through.
     */
    public enum ShareChannel {
        WECHAT, WEIBO, QQ
    }
}
