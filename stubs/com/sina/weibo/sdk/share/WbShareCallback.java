// Stand-in for the Weibo SDK's WbShareCallback: only what this app's Weibo share manager calls.
package com.sina.weibo.sdk.share;

/**
 * Weibo's answer to one post, on the main thread.
 */
public interface WbShareCallback {

	void onWbShareSuccess();

	void onWbShareCancel();

	void onWbShareFail();
}
