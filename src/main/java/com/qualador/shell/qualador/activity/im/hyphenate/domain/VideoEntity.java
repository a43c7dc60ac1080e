package com.qualador.shell.qualador.activity.im.hyphenate.domain;

/**
 * Plain data holder: public mutable fields with no validation or defaults beyond Java's.
 */
public class VideoEntity {
    public String filePath;//路径
    public int size;//文件大小
    public int duration;//视频时长
    public int ID;//文件id
    public String title;//视频标题
}
