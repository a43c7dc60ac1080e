/*
 * Checks the pledge flow. It lists my pledges and my bank card from the Me tab, and pays a pledge
 * from the protocol screen through the invest and card-binding screens. It also covers the failure
 * screen when payment does not complete, and the bank and branch search. entrust fills the fields
 * userId, zqId and ckId and returns the order article that the protocol screen receives; paid
 * reads the server's flag for that order. SecurePayService.payerCompletesPayment decides whether a
 * payment finishes, and the After method turns it off so one test's setting does not carry into
 * the next.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.views.AppsWheelView;
import apps.vo.AppsArticle;

import com.google.gson.JsonObject;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.cash.CCCashBankCardActivity;
import com.qualador.shell.qualador.activity.cash.CCCashBankInfoActivity;
import com.qualador.shell.qualador.activity.cash.CCCashBindBankCardActivity;
import com.qualador.shell.qualador.activity.cash.CCCashInvestActivity;
import com.qualador.shell.qualador.activity.cash.CCCashMeDetailActivity;
import com.qualador.shell.qualador.activity.cash.CCCashMeListViewActivity;
import com.qualador.shell.qualador.activity.cash.CCCashProtocolActivity;
import com.qualador.shell.qualador.activity.cash.CCCashStatusActivity;
import com.yintong.secure.SecurePayService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My pledges and bank card; paying a pledge after 确认委托, binding a card on the way, against the
 * LianLian pay stand-in (unpaid unless a test lets the payer complete).
 */
public class PledgeTest extends AppsTestCase {

	/**
	 * Filled by entrust and read by bindCard, paid and protocol, so entrust must run first in any
	 * test that uses them.
	 */
	private String userId;
	private String zqId;
	private String ckId;

	@After
	public void payerStopsPaying() {
		SecurePayService.payerCompletesPayment = false;
	}

	/**
	 * Logs in a creditor, has a collector take his bond with a 300 yuan pledge and entrusts it to
	 * him (确认委托): returns the order as the entrust answer hands it to the pledge screens.
	 */
	private AppsArticle entrust() throws Exception {
		userId = logIn("1");
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		ckId = server.addUser(newPhone(), "123456", "2");
		server.verifyUser(ckId, "催客甲", "110101199001011111");
		zqId = server.addBond(userId, "5000", "20", "张三");
		// frontMoney sets the pledge amount that the later screens show as 300.
		postOk("Debt/wishStatus", "userId", ckId, "token", server.login(ckId), "zqId", zqId, "markStatus", "jiedan",
				"frontMoney", "300");
		// The entrust answer is parsed into an article whose data is the order passed to the
		// protocol screen.
		JsonObject r = postOk("Debt/wishStatus", "userId", userId, "token", token, "zqId", zqId, "markStatus",
				"tongyiWeituo", "ckUid", ckId, "guoqiTime", "2030-01-01");
		return AppsArticle.toArticle(r.toString()).getData();
	}

	/** Binds a card on the server and waits until the app holds the new profile. */
	private void bindCard() throws Exception {
		postOk("Cuicui/bindBank", "userId", userId, "token", AppsSessionCenter.getCurrentMemberIdKey(context),
				"bankNo", "6222020200001234567", "bankName", "招商银行", "bankPhone", "13900001111",
				"bankProvince", "1", "bankCity", "1", "branchName", "招商银行北京分行");
		// initUserData fetches the profile again with the new card; the wait runs until bankStatus
		// reads "2".
		AppsApplication.getInstance(context).initUserData(userId, true, null);
		assertTrue(idleUntil(() -> "2".equals(AppsApplication.getInstance(context).getUserInfo(userId).getBankStatus()), 5000));
	}

	/** The order's paid flag on the server. */
	private String paid() {
		// Scans all server orders for the current zqId; its paid value reads "0" before the
		// payment is confirmed and "1" after.
		for (com.google.gson.JsonElement e : server.dump().getAsJsonArray("orders")) {
			if (zqId.equals(e.getAsJsonObject().get("zqId").getAsString())) {
				return e.getAsJsonObject().get("paid").getAsString();
			}
		}
		throw new AssertionError("no order for " + zqId);
	}

	/** The pledge protocol as the entrust screen opens it after 确认委托. */
	private Activity protocol(AppsArticle order) {
		Intent intent = new Intent(context, CCCashProtocolActivity.class);
		intent.putExtra("zqId", zqId);
		intent.putExtra("ckId", ckId);
		intent.putExtra("order", order);
		return launch(CCCashProtocolActivity.class, intent);
	}

	private static Activity expect(Class<? extends Activity> cls, Activity activity) {
		// A null activity is compared as null, so a missing screen fails as an assertion rather
		// than a NullPointerException.
		assertEquals(cls, activity == null ? null : activity.getClass());
		return activity;
	}

	private static void search(Activity picker, String text, int expectedRows) {
		((EditText) view(picker, "searchEditText")).setText(text);
		ListView list = list(picker, "searchListView");
		assertTrue(text + " → " + expectedRows + " rows", idleUntil(() -> list.getAdapter().getCount() == expectedRows, 5000));
		// The extra 300 ms and the repeated check catch a late answer that would change the count
		// after it first matched.
		idleFor(300);
		assertEquals(expectedRows, list.getAdapter().getCount());
	}

	private static void pick(Activity picker, int row) {
		ListView list = list(picker, "searchListView");
		// getView builds a fresh row for the position, so the click does not need the row laid
		// out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void myPledgesOpenTheirDetailAndMyBankCard() throws Exception {
		entrust();
		bindCard();
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		assertTrue(idleUntil(() -> view(tabs, "menuLayout8").getVisibility() == View.VISIBLE, 5000));
		click(tabs, "menuLayout8");
		Activity pledges = expect(CCCashMeListViewActivity.class, next(tabs, 3000));
		ListView list = list(pledges, "cashListView");
		// The list must hold two rows, and the pledge is read from row 1.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
		String row = text(list.getChildAt(1));
		assertTrue(row, row.contains("催客甲") && row.contains("300") && row.contains("20%"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = expect(CCCashMeDetailActivity.class, next(pledges, 3000));
		assertTrue(idleUntil(() -> screenText(detail).contains("待缴纳"), 5000));
		String text = screenText(detail);
		assertTrue(text, text.contains("待缴纳") && text.contains("300") && text.contains("5000") && text.contains("20%")
				&& text.contains("催客甲"));

		// The list screen's right navigation button opens the bank card screen, which shows the
		// card number masked except for its last four digits.
		click(pledges, "nav_rightButton_layout");
		Activity card = expect(CCCashBankCardActivity.class, next(pledges, 3000));
		text = screenText(card);
		assertTrue(text, text.contains("招商银行") && text.contains("**** **** **** 4567") && !text.contains("暂无银行卡"));
	}

	@Test
	public void payingAPledgeBindsACardAndConfirmsThePayment() throws Exception {
		// The city lists are loaded up front, before the region picker below needs them.
		AppsApplication.getInstance(context).initCity();
		AppsArticle order = entrust();
		// With the payer completing, the payment finishes and the bind screen can report success.
		SecurePayService.payerCompletesPayment = true;
		Activity protocol = protocol(order);
		click(protocol, "nextButton");
		Activity invest = expect(CCCashInvestActivity.class, next(protocol, 3000));
		String text = screenText(invest);
		assertTrue(text, text.contains("催客甲") && text.contains("5000") && text.contains("300元"));
		click(invest, "nextButton");
		Activity bind = expect(CCCashBindBankCardActivity.class, next(invest, 3000));
		assertTrue(screenText(bind).contains("￥300"));

		click(bind, "bankLayout");
		Activity banks = expect(CCCashBankInfoActivity.class, next(bind, 3000));
		search(banks, "招商", 1);
		pick(banks, 0);
		// deliverResult hands the picker's result back to the bind screen, as finishing the picker
		// would.
		deliverResult(banks, bind);
		click(bind, "bankBranchLayout");
		Activity branches = expect(CCCashBankInfoActivity.class, next(bind, 3000));
		search(branches, "上海", 2);
		pick(branches, 0);
		deliverResult(branches, bind);
		click(bind, "bankCityLayout");
		Activity region = next(bind, 3000);
		((AppsWheelView) view(region, "whellView")).setSeletion(1);
		// Index 1 is chosen on both wheels; idling after each lets the selection's posted work run
		// before the next step.
		idleFor(200);
		((AppsWheelView) view(region, "whellView2")).setSeletion(1);
		idleFor(200);
		click(region, "sureButton");
		deliverResult(region, bind);
		((EditText) view(bind, "bankNoEditText")).setText("6222020200001234567");
		((EditText) view(bind, "telphoneEditText")).setText("13900001111");
		text = screenText(bind);
		assertTrue(text, text.contains("招商银行") && text.contains("招商银行上海分行"));

		click(bind, "nextButton");
		// The same submit binds the card on the server, yet the order stays unpaid until the
		// success dialog is confirmed.
		assertTrue("paid", idleUntil(() -> screenText(bind).contains("充值成功"), 5000));
		JsonObject user = server.getUser(userId);
		assertEquals("2", user.get("bankStatus").getAsString());
		assertEquals("招商银行", user.get("bankName").getAsString());
		assertEquals("6222020200001234567", user.get("bankNo").getAsString());
		assertEquals("0", paid());

		Dialog dialog = ShadowDialog.getLatestDialog();
		clickText(dialog.getWindow().getDecorView(), "确定");
		// Confirming the dialog leads to the status screen and sets the order's paid flag to "1".
		Activity status = expect(CCCashStatusActivity.class, next(bind, 5000));
		text = screenText(status);
		assertTrue(text, text.contains("保证金缴纳完成") && text.contains("300元"));
		assertEquals("1", paid());

		// Closing the status screen passes results back down the chain from status to bind to
		// invest to protocol, and the protocol screen ends up finishing.
		click(status, "nav_rightButton_layout");
		deliverResult(status, bind);
		deliverResult(bind, invest);
		deliverResult(invest, protocol);
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void anUnpaidAnswerShowsTheFailureAndPaysAgainOnRetry() throws Exception {
		// payerCompletesPayment stays false, and with the card already bound the invest screen
		// goes straight to the status screen, which must show the failure.
		AppsArticle order = entrust();
		bindCard();
		Activity protocol = protocol(order);
		click(protocol, "nextButton");
		Activity invest = expect(CCCashInvestActivity.class, next(protocol, 3000));
		click(invest, "nextButton");
		Activity status = expect(CCCashStatusActivity.class, next(invest, 3000));
		String text = screenText(status);
		assertTrue(text, text.contains("保证金缴纳失败，请重新缴纳") && text.contains("300元") && text.contains("重新缴纳"));
		assertEquals("0", paid());

		// againButton returns to the invest screen through deliverResult, which starts a new
		// payment that again ends unpaid.
		click(status, "againButton");
		deliverResult(status, invest);
		status = expect(CCCashStatusActivity.class, next(invest, 3000));
		assertTrue(screenText(status).contains("保证金缴纳失败"));
		assertEquals("0", paid());
	}

	@Test
	public void aSearchListsTheLastTypedTextNothingWithoutMatchAndOnlyABranchTakesTheTypedName() throws Exception {
		logIn("1");
		Intent intent = new Intent(context, CCCashBankInfoActivity.class);
		// type 1 searches banks; type 2 together with bankName searches that bank's branches.
		intent.putExtra("type", 1);
		Activity banks = launch(CCCashBankInfoActivity.class, intent);
		search(banks, "招商", 1);
		search(banks, "花旗", 0);
		// sureButton is not shown in a bank search, so a typed bank name cannot be taken.
		assertTrue(view(banks, "sureButton").getVisibility() != View.VISIBLE);
		// typed on while the search for the first letters still loads: the list is for the final text
		EditText field = (EditText) view(banks, "searchEditText");
		// Answers are held while the first text is sent and the text is changed; after release,
		// only the answer for the final text may fill the list, which must hold exactly one row.
		server.whileRequestsWait(() -> {
			field.setText("中国");
			assertTrue(idleUntil(((CCCashBankInfoActivity) banks).httpRequest::isLoading, 5000));
			field.setText("中国工商");
			idleFor(3000);
			return null;
		});
		ListView list = list(banks, "searchListView");
		assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0, 5000));
		idleFor(300);
		assertEquals(1, list.getAdapter().getCount());

		intent = new Intent(context, CCCashBankInfoActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("bankName", "招商银行");
		Activity branches = launch(CCCashBankInfoActivity.class, intent);
		search(branches, "深圳", 2);
		// No branch matches the full name, yet sureButton still returns the typed text as the
		// "select" extra.
		search(branches, "深圳南山支行", 0);
		click(branches, "sureButton");
		assertTrue(branches.isFinishing());
		assertEquals("深圳南山支行", shadowOf(branches).getResultIntent().getStringExtra("select"));
	}
}
