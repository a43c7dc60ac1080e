// Stand-in for the WeChat open SDK's IWXAPIEventHandler: only what this app's WeChat share manager calls.
package com.tencent.mm.opensdk.openapi;

/**
 * WeChat's answer to one message.
 */
public interface IWXAPIEventHandler {

	/** The user sent the message. */
	int ERR_OK = 0;
	int ERR_SENT_FAILED = -3;
	/** The user went back without sending. */
	int ERR_USER_CANCEL = -2;

	void onResp(int errCode);
}
