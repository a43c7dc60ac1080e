// Stand-in for the Hyphenate IM SDK's EMCallBack: only the members this app calls.
package com.hyphenate;

/**
 * The outcome of one request to the IM service.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
