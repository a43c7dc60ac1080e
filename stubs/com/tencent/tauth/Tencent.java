// Stand-in for the Tencent open SDK's Tencent entry class: only what this app's QQ share manager calls.
package com.tencent.tauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no QQ behind this class. Whether QQ is on the device and what its user does with a
 * share are the two settings below; the shares the user sent are kept in order. A share is a
 * Bundle: a link under KEY_TARGET_URL with KEY_TITLE, KEY_SUMMARY and KEY_IMAGE (Bitmap), or
 * a picture alone under KEY_IMAGE, or text alone under KEY_SUMMARY.
 */
public class Tencent {

	public static final String KEY_TITLE = "title";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_TARGET_URL = "targetUrl";
	public static final String KEY_IMAGE = "image";
	/** Set by shareToQQ / shareToQzone on the shares kept in sharedMessages. */
	public static final String KEY_DESTINATION = "destination";
	public static final String DESTINATION_QQ = "qq";
	public static final String DESTINATION_QZONE = "qzone";

	public static final int USER_SENDS = 0;
	public static final int USER_CANCELS = 1;
	public static final int SEND_FAILS = 2;

	/** No QQ is installed on the host; a test may install one. */
	public static boolean appInstalled = false;

	/** What happens to each share (USER_SENDS, USER_CANCELS or SEND_FAILS); a test may change it. */
	public static int userAction = USER_CANCELS;

	/** Shares the user sent, oldest first. */
	public static final List<Bundle> sharedMessages = new ArrayList<Bundle>();

	public static Tencent createInstance() {
		return new Tencent();
	}

	public boolean isQQInstalled() {
		return appInstalled;
	}

	/** To a QQ friend or group. */
	public void shareToQQ(Bundle params, IUiListener listener) {
		share(DESTINATION_QQ, params, listener);
	}

	/** To the sharer's QZone. */
	public void shareToQzone(Bundle params, IUiListener listener) {
		share(DESTINATION_QZONE, params, listener);
	}

	private void share(final String destination, final Bundle params, final IUiListener listener) {
		final boolean complete = !TextUtils.isEmpty(params.getString(KEY_TARGET_URL))
				|| params.getParcelable(KEY_IMAGE) != null
				|| !TextUtils.isEmpty(params.getString(KEY_SUMMARY));
		final int action = appInstalled && complete ? userAction : SEND_FAILS;
		final String failure = !appInstalled ? "未安装QQ" : !complete ? "分享内容不完整" : "分享失败";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (action == USER_SENDS) {
					Bundle sent = new Bundle(params);
					sent.putString(KEY_DESTINATION, destination);
					sharedMessages.add(sent);
					listener.onComplete(sent);
				} else if (action == USER_CANCELS) {
					listener.onCancel();
				} else {
					listener.onError(new UiError(-1, failure));
				}
			}
		});
	}
}
