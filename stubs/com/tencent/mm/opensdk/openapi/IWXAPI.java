// Stand-in for the WeChat open SDK's IWXAPI: only what this app's WeChat share manager calls.
package com.tencent.mm.opensdk.openapi;

import android.os.Bundle;

/**
 * The app's link to WeChat, made by WXAPIFactory. A message is a Bundle: KEY_TYPE says what it
 * is, the other keys carry its content.
 */
public interface IWXAPI {

	/** To one chat. */
	int SCENE_SESSION = 0;
	/** To the moments feed. */
	int SCENE_TIMELINE = 1;

	String KEY_TYPE = "type";
	String KEY_TITLE = "title";
	String KEY_DESCRIPTION = "description";
	String KEY_TEXT = "text";
	String KEY_URL = "url";
	/** Bitmap: the picture of an image message. */
	String KEY_IMAGE = "image";
	/** Bitmap: the small picture shown with a link, video or music. */
	String KEY_THUMB = "thumb";

	/** Needs KEY_TEXT. */
	String TYPE_TEXT = "text";
	/** Needs KEY_IMAGE. */
	String TYPE_IMAGE = "image";
	/** These three need KEY_URL. */
	String TYPE_WEBPAGE = "webpage";
	String TYPE_VIDEO = "video";
	String TYPE_MUSIC = "music";

	boolean isWXAppInstalled();

	/**
	 * Hands the message to WeChat. False when WeChat is missing or the message lacks what its type
	 * needs; otherwise WeChat answers later on the main thread through handler.
	 */
	boolean sendReq(int scene, Bundle message, IWXAPIEventHandler handler);
}
