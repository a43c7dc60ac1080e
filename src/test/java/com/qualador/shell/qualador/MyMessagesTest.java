/*
 * Checks the creditor's message list reached from the Me tab, the conversation a row opens, and
 * deleting by long press. Setup has a collector apply for each new bond, which gives the creditor
 * one message per bond. messagesOf reads the server's stored messages as "zqId:read" pairs to
 * check read marks and deletions. One test holds the server's answers with whileRequestsWait so
 * that a pull-to-refresh starts while the first load is still pending, then checks that the
 * refresh indicator clears once that load is in.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import apps.vo.AppsArticle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.information.CCInformationActivity;
import com.qualador.shell.qualador.activity.information.CCInformationHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages: the list from the Me tab, a conversation and its bond, deleting by a long press. */
public class MyMessagesTest extends AppsTestCase {

	/** The server's messages of the member, as "zqId:read". */
	private static String messagesOf(String userId) {
		// Entries are joined with spaces in server order and the trailing space is trimmed, so one
		// unread message about bond 7 reads "7:0" and two read "7:0 8:0".
		StringBuilder s = new StringBuilder();
		for (JsonElement e : server.dump().getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (userId.equals(m.get("userId").getAsString())) {
				s.append(m.get("zqId").getAsString()).append(':').append(m.get("read").getAsString()).append(' ');
			}
		}
		return s.toString().trim();
	}

	/** Logs in a creditor whose bonds a collector has applied for; returns the creditor and the bond ids. */
	private String[] creditorWithMessages(int bonds) throws Exception {
		String userId = logIn("1");
		String ck = server.addUser(newPhone(), "123456", "2");
		server.verifyUser(ck, "催客甲", "110101199001011111");
		String ckToken = server.login(ck);
		// Slot 0 holds the creditor and slots 1 to bonds hold the bond ids, so
		// creditorWithMessages(2) returns three strings.
		String[] ids = new String[bonds + 1];
		ids[0] = userId;
		for (int i = 1; i <= bonds; i++) {
			ids[i] = server.addBond(userId, "5000", "20", "张三");
			// the collector applies for the bond, which sends the creditor a message
			postOk("Debt/wishStatus", "userId", ck, "token", ckToken, "zqId", ids[i], "markStatus", "jiedan");
		}
		return ids;
	}

	private Activity openMessages() throws Exception {
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// Tab index 3 is the Me tab, and menuLayout3 can only be clicked once afterLayout shows.
		assertTrue(idleUntil(() -> view(tabs, "afterLayout").getVisibility() == View.VISIBLE, 5000));
		click(tabs, "menuLayout3");
		Activity messages = next(tabs, 3000);
		assertEquals(CCInformationHistoryActivity.class, messages.getClass());
		// The list loads asynchronously, so the activity is returned only once it has at least one
		// row.
		assertTrue(idleUntil(() -> list(messages, "msgListView").getAdapter().getCount() > 0, 5000));
		return messages;
	}

	/** The list position of the conversation about the bond. */
	private static int row(ListView list, String zqId) {
		// Matching goes by each adapter item's zqId, so the helper does not depend on sort order;
		// no match fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (zqId.equals(((AppsArticle) list.getAdapter().getItem(i)).getZqId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + zqId);
	}

	@Test
	public void aConversationOpensReadsAndLeadsToItsBond() throws Exception {
		String[] ids = creditorWithMessages(1);
		String zqId = ids[1];
		String sn = server.getBond(zqId).get("zqSn").getAsString();
		Activity messages = openMessages();
		ListView list = list(messages, "msgListView");
		int row = row(list, zqId);
		// getChildAt takes a visible position, which equals the adapter position here because the
		// list starts at its top.
		View cell = list.getChildAt(row);
		assertTrue(text(cell), text(cell).contains("债权" + sn) && text(cell).contains("催客甲申请接单"));
		assertEquals("unread badge", View.VISIBLE, cell.findViewById(messages.getResources()
				.getIdentifier("badgeTextView", "id", messages.getPackageName())).getVisibility());
		// Before the conversation opens, the server still marks the message unread.
		assertEquals(zqId + ":0", messagesOf(ids[0]));

		list.performItemClick(cell, row, row);
		// pulled down while its first load still runs: the list stops refreshing once that load is in
		Activity conversation = server.whileRequestsWait(() -> {
			Activity opened = next(messages, 3000);
			assertTrue(idleUntil(((CCInformationActivity) opened).httpRequest::isLoading, 5000));
			pull(opened, "msgListView", 1);
			assertTrue(screenText(opened).contains("正在刷新"));
			return opened;
		});
		assertEquals(CCInformationActivity.class, conversation.getClass());
		assertTrue(idleUntil(() -> list(conversation, "msgListView").getAdapter().getCount() > 0, 5000));
		// The extra 300 ms lets the refresh's own completion run before the indicator text is
		// checked.
		idleFor(300);
		String text = screenText(conversation);
		assertFalse(text, text.contains("正在刷新"));
		assertTrue(text, text.contains("债权" + sn) && text.contains("催客催客甲申请接单") && text.contains("催客甲"));
		// Opening the conversation marks its message read on the server.
		assertEquals(zqId + ":1", messagesOf(ids[0]));

		// inButton leads to the bond's detail, carrying the article under "param".
		click(conversation, "inButton");
		Intent detail = shadowOf(conversation).getNextStartedActivity();
		assertEquals(CCBondDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(zqId, ((AppsArticle) detail.getExtras().get("param")).getZqId());
	}

	@Test
	public void aLongPressDeletesThatConversationOnly() throws Exception {
		String[] ids = creditorWithMessages(2);
		Activity messages = openMessages();
		ListView list = list(messages, "msgListView");
		int row = row(list, ids[1]);
		// The long-click listener is called directly with the row's view and position, as a long
		// press would call it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(screenText(messages), screenText(messages).contains("确定删除该消息？"));
		// Confirming the dialog sends the delete.
		clickText(dialog.getWindow().getDecorView(), "确定");

		assertTrue(idleUntil(() -> toastText().contains("删除成功"), 5000));
		// Only the second bond's message remains on the server, still unread.
		assertEquals(ids[2] + ":0", messagesOf(ids[0]));
		// The reloaded adapter must hold two items, with the remaining bond's conversation at
		// index 1.
		assertTrue("list reloaded", idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
		assertEquals(ids[2], ((AppsArticle) list.getAdapter().getItem(1)).getZqId());
		assertFalse(screenText(messages).contains("暂无消息"));
	}
}
