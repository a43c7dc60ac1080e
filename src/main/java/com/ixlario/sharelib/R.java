package com.ixlario.sharelib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class layout {
        public static final int activity_weibo_share=0x7f03005b;
    }
    public static final class string {
        public static final int share_app=0x7f06019b;
        public static final int app_name=0x7f060161;
    }
}
