// Stand-in for the Tencent open SDK's UiError: only what this app's QQ share manager reads.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
