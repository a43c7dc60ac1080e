// Stand-in for EaseUI's EaseUser: only the members this app calls.
package com.hyphenate.easeui.domain;

/**
 * A chat user: the IM user name, and the name shown for it.
 */
public class EaseUser {

	private final String username;
	private String nick;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The user name when no nick was set.
	 */
	public String getNick() {
		return nick != null ? nick : username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
