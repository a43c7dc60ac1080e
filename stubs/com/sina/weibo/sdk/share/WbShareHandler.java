// Stand-in for the Weibo SDK's WbShareHandler: only what this app's Weibo share manager calls.
package com.sina.weibo.sdk.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no Weibo behind this class. Whether Weibo is on the device and what its user does with
 * a post are the two settings below; the posts the user published are kept in order. A post is a
 * Bundle: KEY_TEXT, and/or KEY_IMAGE, and/or a link under KEY_URL with KEY_TITLE,
 * KEY_DESCRIPTION and KEY_THUMB.
 */
public class WbShareHandler {

	public static final String KEY_TEXT = "text";
	/** Bitmap. */
	public static final String KEY_IMAGE = "image";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_URL = "url";
	/** Bitmap shown with the link. */
	public static final String KEY_THUMB = "thumb";

	public static final int USER_PUBLISHES = 0;
	public static final int USER_CANCELS = 1;
	public static final int PUBLISH_FAILS = 2;

	/** No Weibo is installed on the host; a test may install one. */
	public static boolean appInstalled = false;

	/** What happens to each post (USER_PUBLISHES, USER_CANCELS or PUBLISH_FAILS); a test may change it. */
	public static int userAction = USER_CANCELS;

	/** Posts the user published, oldest first. */
	public static final List<Bundle> publishedPosts = new ArrayList<Bundle>();

	public boolean isWbAppInstalled() {
		return appInstalled;
	}

	/**
	 * Opens the post in Weibo; the answer comes later. A post with neither text, image nor link
	 * fails.
	 */
	public void shareMessage(final Bundle post, final WbShareCallback callback) {
		final boolean complete = !TextUtils.isEmpty(post.getString(KEY_TEXT))
				|| post.getParcelable(KEY_IMAGE) != null
				|| !TextUtils.isEmpty(post.getString(KEY_URL));
		final int action = appInstalled && complete ? userAction : PUBLISH_FAILS;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (action == USER_PUBLISHES) {
					publishedPosts.add(new Bundle(post));
					callback.onWbShareSuccess();
				} else if (action == USER_CANCELS) {
					callback.onWbShareCancel();
				} else {
					callback.onWbShareFail();
				}
			}
		});
	}
}
