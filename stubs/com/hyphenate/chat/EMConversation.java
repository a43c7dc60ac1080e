// Stand-in for the Hyphenate IM SDK's EMConversation: only the members this app calls.
package com.hyphenate.chat;

import java.util.List;

/**
 * The logged-in user's messages with one other user, read from the chat manager on each call.
 */
public class EMConversation {

	private final EMChatManager chatManager;
	private final String username;

	EMConversation(EMChatManager chatManager, String username) {
		this.chatManager = chatManager;
		this.username = username;
	}

	/**
	 * The other user's name.
	 */
	public String conversationId() {
		return username;
	}

	/**
	 * Oldest first.
	 */
	public List<EMMessage> getAllMessages() {
		return chatManager.messagesWith(username);
	}

	/**
	 * Null when there are none.
	 */
	public EMMessage getLastMessage() {
		List<EMMessage> messages = getAllMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Messages from the other user not yet read.
	 */
	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : getAllMessages()) {
			if (message.isUnread() && username.equals(message.getFrom())) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : getAllMessages()) {
			if (username.equals(message.getFrom())) {
				message.markRead();
			}
		}
	}
}
