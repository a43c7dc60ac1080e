// Stand-in for the Hyphenate IM SDK's EMMessage: only the members this app calls.
package com.hyphenate.chat;

/**
 * A text message from one user to another. Its sender and time are set when it is sent.
 */
public class EMMessage {

	private String from;
	private final String to;
	private final String text;
	private long msgTime;
	private boolean unread = true;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * True until the recipient has read it.
	 */
	public boolean isUnread() {
		return unread;
	}

	void sent(String from, long msgTime) {
		this.from = from;
		this.msgTime = msgTime;
	}

	void markRead() {
		unread = false;
	}
}
