/*
 * Robolectric tests of how a creditor reaches a collector: Hyphenate chat through EMClient, and
 * phone dialling. Most tests first call collectorAppliesToANewBond, which fills the ckUid, ckPhone
 * and zqId fields that collectorDetail and the assertions read, so it must run first. Chat is
 * checked on screen, in the EMClient conversation and in the unread badge on the bond tab.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.chat.CCConversationListFragmentActivity;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ChatActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacting the other side: chat and phone. */
public class ContactTest extends AppsTestCase {

	/**
	 * Name the collector is verified under; the chat and conversation screens must show it.
	 */
	private static final String CK_NAME = "王催客";

	/**
	 * Set anew by collectorAppliesToANewBond in each test that calls it.
	 */
	private String ckUid;
	private String ckPhone;
	private String zqId;

	@Test
	public void chatWithACollector() throws Exception {
		String creditor = collectorAppliesToANewBond();
		Activity detail = collectorDetail();
		click(detail, "callButton");
		// The call button offers a choice: 即时聊天 opens ChatActivity, and 电话联系 starts a dial intent.
		clickText("即时聊天");
		Activity chat = next(detail, 3000);
		assertEquals(ChatActivity.class, chat.getClass());
		((EditText) view(chat, "messageEditText")).setText("明天上午联系您");
		click(chat, "sendButton");
		String text = screenText(chat);
		assertTrue(text, text.contains(CK_NAME) && text.contains("明天上午联系您"));
		assertEquals("", ((EditText) view(chat, "messageEditText")).getText().toString());
		// The conversation is keyed by the collector's id. Its last message must come from the
		// creditor with the typed text, and the input box is cleared after sending.
		EMMessage sent = EMClient.getInstance().chatManager().getConversation(ckUid).getLastMessage();
		assertEquals(creditor, sent.getFrom());
		assertEquals("明天上午联系您", sent.getText());

		Activity list = openConversationList(bondTab());
		text = screenText(list);
		assertTrue(text, text.contains(CK_NAME) && text.contains("明天上午联系您"));
		// turned, the screen is made anew: still one conversation list
		FragmentActivity turned = Robolectric.buildActivity(CCConversationListFragmentActivity.class, list.getIntent()).setup().recreate().get();
		assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void theChatBadgeShowsWhileAMessageIsUnread() throws Exception {
		collectorAppliesToANewBond();
		// Sent while the creditor is logged in, addressed to the collector. A send error fails the
		// test.
		EMClient.getInstance().chatManager().sendMessage(new EMMessage(ckUid, "请尽快处理"), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
				throw new AssertionError(error);
			}

			public void onProgress(int progress, String status) {
			}
		});
		Activity tabs = bondTab();
		View badge = view(tabs, "unread_msg_number");
		// The creditor sees no badge. Once logged in as the collector, the unread message makes it
		// visible.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		logInAs(ckPhone);
		assertTrue(idleUntil(() -> badge.getVisibility() == View.VISIBLE, 5000));
		Activity list = openConversationList(tabs);
		assertTrue(screenText(list).contains("请尽快处理"));

		ListView rows = (ListView) view(list, "conversationListView");
		// A row view is built from the adapter for position 0 and clicked. Opening that chat must
		// hide the badge and bring the unread count to 0.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity chat = next(list, 3000);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
	}

	@Test
	public void phoneContactDialsTheCollector() throws Exception {
		collectorAppliesToANewBond();
		Activity detail = collectorDetail();
		click(detail, "callButton");
		clickText("电话联系");
		// ACTION_DIAL with a tel: URI of the collector's phone opens the dialler without placing
		// the call.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + ckPhone, dial.getDataString());
	}

	@Test
	public void theServiceLineDials() throws Exception {
		logIn("2");
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		idleFor(100);
		click(tabs, "menuLayout4");
		Intent dial = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + tabs.getString(R.string.service_tel), dial.getDataString());
	}

	/**
	 * A verified collector applies (jiedan) for a new bond of a creditor who then logs in here;
	 * returns the creditor's id.
	 */
	private String collectorAppliesToANewBond() throws Exception {
		// The collector is created and verified, then the creditor logs in and adds a bond, and
		// the collector posts "jiedan" for it with its own token.
		ckPhone = newPhone();
		ckUid = server.addUser(ckPhone, "123456", "2");
		server.verifyUser(ckUid, CK_NAME, "110101199001015678");
		String creditor = logIn("1");
		zqId = server.addBond(creditor, "30000", "15", "某公司");
		postOk("Debt/wishStatus", "userId", ckUid, "token", server.login(ckUid), "zqId", zqId, "markStatus", "jiedan");
		return creditor;
	}

	/** The collector's page as the creditor opens it from his bond. */
	private Activity collectorDetail() {
		// Opened with the bond id; ready only once the call button is both visible and actually
		// shown on screen.
		Intent intent = new Intent(context, CCMemberDetailActivity.class).putExtra("ckUid", ckUid).putExtra("zqId", zqId);
		Activity detail = launch(CCMemberDetailActivity.class, intent);
		assertTrue(idleUntil(() -> view(detail, "callButton").getVisibility() == View.VISIBLE
				&& view(detail, "callButton").isShown(), 5000));
		return detail;
	}

	private Activity bondTab() {
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idleFor(100);
		return tabs;
	}

	private static Activity openConversationList(Activity tabs) throws Exception {
		click(tabs, "chat_layout");
		Activity list = next(tabs, 3000);
		assertEquals(CCConversationListFragmentActivity.class, list.getClass());
		return list;
	}
}
