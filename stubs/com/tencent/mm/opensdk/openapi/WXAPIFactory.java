// Stand-in for the WeChat open SDK's WXAPIFactory: only what this app's WeChat share manager calls.
package com.tencent.mm.opensdk.openapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no WeChat behind this class. Whether WeChat is on the device and what its user does
 * with a message are the two settings below; the messages the user sent are kept in order.
 */
public class WXAPIFactory {

	/** No WeChat is installed on the host; a test may install one. */
	public static boolean appInstalled = false;

	/** What the user does in WeChat with each message (an IWXAPIEventHandler code); a test may change it. */
	public static int userResponse = IWXAPIEventHandler.ERR_USER_CANCEL;

	/** Messages the user sent, oldest first; each carries its scene under "scene". */
	public static final List<Bundle> sentMessages = new ArrayList<Bundle>();

	public static IWXAPI createWXAPI() {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				return appInstalled;
			}

			@Override
			public boolean sendReq(final int scene, final Bundle message, final IWXAPIEventHandler handler) {
				if (!appInstalled || !isComplete(message)) {
					return false;
				}
				final int response = userResponse;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (response == IWXAPIEventHandler.ERR_OK) {
							Bundle sent = new Bundle(message);
							sent.putInt("scene", scene);
							sentMessages.add(sent);
						}
						handler.onResp(response);
					}
				});
				return true;
			}
		};
	}

	private static boolean isComplete(Bundle message) {
		String type = message.getString(IWXAPI.KEY_TYPE);
		if (IWXAPI.TYPE_TEXT.equals(type)) {
			return !TextUtils.isEmpty(message.getString(IWXAPI.KEY_TEXT));
		} else if (IWXAPI.TYPE_IMAGE.equals(type)) {
			return message.getParcelable(IWXAPI.KEY_IMAGE) != null;
		} else if (IWXAPI.TYPE_WEBPAGE.equals(type) || IWXAPI.TYPE_VIDEO.equals(type) || IWXAPI.TYPE_MUSIC.equals(type)) {
			return !TextUtils.isEmpty(message.getString(IWXAPI.KEY_URL));
		}
		return false;
	}
}
