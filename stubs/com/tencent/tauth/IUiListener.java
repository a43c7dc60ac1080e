// Stand-in for the Tencent open SDK's IUiListener: only what this app's QQ share manager calls.
package com.tencent.tauth;

/**
 * QQ's answer to one request, on the main thread.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
