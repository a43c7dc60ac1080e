// Stand-in for the Hyphenate IM SDK's EMClient: only the members this app calls.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no IM server behind this class: it plays the server, in this process's memory. An
 * account is made by its first login, which sets its password; later logins must give the same
 * one. One user is logged in at a time. Requests are answered at once, on the caller's thread.
 */
public class EMClient {

	public static final int ERROR_INVALID_USER_NAME = 101;
	public static final int ERROR_INVALID_PASSWORD = 102;
	public static final int ERROR_AUTHENTICATION_FAILED = 202;
	public static final int ERROR_NOT_LOGGED_IN = 201;

	private static EMClient instance;

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final EMChatManager chatManager = new EMChatManager(this);
	private String currentUser;

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		int error = 0;
		String message = null;
		synchronized (this) {
			if (TextUtils.isEmpty(username)) {
				error = ERROR_INVALID_USER_NAME;
				message = "用户名不能为空";
			} else if (TextUtils.isEmpty(password)) {
				error = ERROR_INVALID_PASSWORD;
				message = "密码不能为空";
			} else if (passwords.containsKey(username) && !passwords.get(username).equals(password)) {
				error = ERROR_AUTHENTICATION_FAILED;
				message = "用户名或密码错误";
			} else {
				passwords.put(username, password);
				currentUser = username;
			}
		}
		if (error != 0) {
			callback.onError(error, message);
		} else {
			callback.onSuccess();
		}
	}

	/**
	 * unbindToken asks to stop push to this device; there is no push here, so it changes nothing.
	 */
	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * The nick others see for the logged-in user; false when nobody is logged in.
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	/**
	 * The nick the user last set, or null.
	 */
	public synchronized String getUserNick(String username) {
		return nicks.get(username);
	}

	/**
	 * The logged-in user's name, or null.
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
