// Stand-in for the Hyphenate IM SDK's EMChatManager: only the members this app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every message sent through the client, in the order sent. Conversations are the
 * logged-in user's view of them.
 */
public class EMChatManager {

	private final EMClient client;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	/**
	 * Sends from the logged-in user; fails when nobody is logged in.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = client.getCurrentUser();
		if (from == null) {
			callback.onError(EMClient.ERROR_NOT_LOGGED_IN, "未登录");
			return;
		}
		synchronized (this) {
			message.sent(from, System.currentTimeMillis());
			messages.add(message);
		}
		callback.onSuccess();
	}

	public EMConversation getConversation(String username) {
		return new EMConversation(this, username);
	}

	/**
	 * One conversation for each user the logged-in user has messages with, keyed by that user's
	 * name, the most recent first.
	 */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		String me = client.getCurrentUser();
		if (me == null) {
			return conversations;
		}
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage message = messages.get(i);
			String other = me.equals(message.getFrom()) ? message.getTo() : me.equals(message.getTo()) ? message.getFrom() : null;
			if (other != null && !conversations.containsKey(other)) {
				conversations.put(other, new EMConversation(this, other));
			}
		}
		return conversations;
	}

	/**
	 * Over all of the logged-in user's conversations.
	 */
	public int getUnreadMessageCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	synchronized List<EMMessage> messagesWith(String username) {
		List<EMMessage> result = new ArrayList<EMMessage>();
		String me = client.getCurrentUser();
		if (me == null) {
			return result;
		}
		for (EMMessage message : messages) {
			if ((me.equals(message.getFrom()) && username.equals(message.getTo()))
					|| (username.equals(message.getFrom()) && me.equals(message.getTo()))) {
				result.add(message);
			}
		}
		return result;
	}
}
