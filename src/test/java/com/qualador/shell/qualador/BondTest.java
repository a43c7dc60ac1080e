/*
 * Drives the bond screens end to end under Robolectric against the test backend. Each test seeds
 * members and bonds on the server through api(), which posts with a session token of its own. It
 * then opens screens, taps views, dialogs and popups, and checks both what the screen shows and
 * the bond record the server holds. pick() runs a screen started for a result and hands that
 * result back to the starter. reload() waits for the bond list's adapter to report a change, so a
 * filter or pull is checked only after its answer has arrived.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import apps.common.AppsApplication;
import apps.service.AppsLocationService;
import apps.views.AppsWheelView;
import apps.vo.AppsArticle;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.bond.CCBondCreateActivity;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.bond.CCBondDetailDataListViewActivity;
import com.qualador.shell.qualador.activity.cash.CCCashProtocolActivity;
import com.qualador.shell.qualador.activity.cash.CCCashSettingActivity;
import com.qualador.shell.qualador.activity.comment.CCCommentCreateActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMemberEditActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bonds (债权): the bond tab, creating a bond, the bond detail and its workflow. */
public class BondTest extends AppsTestCase {

	/**
	 * Resets the location set on LocationClient after each test, so a later test starts with none
	 * set.
	 */
	@After
	public void clearLocation() {
		LocationClient.setCurrentLocation(null);
	}

	@Test
	public void bondTabFiltersByTypeLocatedCityAndAreaAndPagesOn() throws Exception {
		// regions() asserts more than one entry, so here and there are pairs of different
		// provinces, each with its first city.
		List<AppsArticle[]> regions = regions();
		AppsArticle[] here = regions.get(0);
		AppsArticle[] there = regions.get(regions.size() - 1);
		// The fake location carries here's province and city names, which the city menu's
		// located-area text is checked against further down.
		LocationClient.setCurrentLocation(new BDLocation(here[0].getName(), here[1].getName(), 23.1, 113.3));
		String zq = server.findUserId(member("1"));
		List<String> mine = new ArrayList<String>();
		// Eleven bonds in here, one more than the ten rows the filtered list shows before the pull
		// up below, so the eleventh only appears after paging on.
		for (int i = 0; i < 11; i++) {
			mine.add(publish(zq, here[0].getId(), here[1].getId(), "4"));
		}
		// One bond of the same reason in the other region and one of another reason in here; the
		// filters are checked against these two.
		String elsewhere = publish(zq, there[0].getId(), there[1].getId(), "4");
		String otherType = publish(zq, here[0].getId(), here[1].getId(), "5");
		// Opening the tab makes the app ask for the location service, so the service can only be
		// started after this.
		Activity tabs = bondTab();
		startLocationService();

		// After picking the 工程款 row, elsewhere must show and otherType must not: this type filter
		// keeps reason "4" bonds from both regions and drops the reason "5" one.
		reload(tabs, () -> pickMenuRow(tabs, "typeLayout", "menuListView", "工程款"));
		assertTrue(shown(tabs).contains(elsewhere) && !shown(tabs).contains(otherType));
		click(tabs, "cityLayout");
		// The popup names the located province and city together, while the header checked below
		// shows only the city.
		assertEquals("当前定位区域:" + here[0].getName() + here[1].getName(), text(popup(), "lbs_address_text_view"));
		reload(tabs, () -> view(popup(), "lbs_layout").performClick());
		assertTrue(shown(tabs).contains(mine.get(10)) && !shown(tabs).contains(elsewhere));
		assertEquals(here[1].getName(), text(tabs.getWindow().getDecorView(), "cityTextView"));

		reload(tabs, () -> {
			pickMenuRow(tabs, "cityLayout", "pmenuListView", here[0].getName());
			tapRow(popup(), "cmenuListView", here[1].getName());
		});
		// Ten of the eleven here bonds come back on the first page, and elsewhere stays out.
		assertTrue(shown(tabs).size() == 10 && !shown(tabs).contains(elsewhere));
		// A pull up asks for the next page; afterwards all eleven are held and the other-type bond
		// is still absent.
		reload(tabs, () -> pull(tabs, "bondListView", -1));
		assertTrue(shown(tabs).containsAll(mine));
		assertFalse(shown(tabs).contains(otherType));

		reload(tabs, () -> {
			pickMenuRow(tabs, "cityLayout", "pmenuListView", there[0].getName());
			tapRow(popup(), "cmenuListView", there[1].getName());
		});
		assertTrue(shown(tabs).contains(elsewhere) && !shown(tabs).contains(mine.get(10)));
		// Going back through the located-area row must undo the hand-picked region and show here
		// again.
		reload(tabs, () -> {
			click(tabs, "cityLayout");
			view(popup(), "lbs_layout").performClick();
		});
		assertTrue(shown(tabs).contains(mine.get(10)) && !shown(tabs).contains(elsewhere));
	}

	@Test
	public void createAfterALaterLogInPublishesTheBondAndOpensIt() throws Exception {
		AppsArticle[] there = regions().get(0);
		// The tab is opened before anyone logs in, so the create tap below runs with a login made
		// after the tab was built.
		Activity tabs = bondTab();
		String zq = logIn("1");
		click(tabs, "create_layout");
		Activity create = next(tabs, 3000);
		// The create screen shows its warning first; closing it must hide it before the form is
		// filled.
		assertTrue(idleUntil(() -> view(create, "waringLayout").getVisibility() == View.VISIBLE, 5000));
		click(create, "closeLayout");
		assertTrue(idleUntil(() -> view(create, "waringLayout").getVisibility() == View.GONE, 5000));

		((EditText) view(create, "zqNameEditText")).setText("李四");
		((EditText) view(create, "zqMoneyEditText")).setText("88000");
		// The commission dialog is confirmed at 30, then reopened, moved to 60 and cancelled; the
		// field must still read 30%.
		click(create, "commisionLayout");
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(30);
		press("确定");
		click(create, "commisionLayout");
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(60);
		press("取消");
		assertEquals("30%", text(create.getWindow().getDecorView(), "commisionTextView"));
		// Accepts the date picker's default value.
		pick(create, "yuqiTimeLayout", p -> click(p, "sureButton"));
		pick(create, "qzAddressLayout", p -> {
			// Turns the province wheel to the row one past there's province index in the
			// application's list, then row 1 of the city wheel; the joined assertion below expects
			// there's province and city ids, which these rows select.
			wheel(p, "whellView", AppsApplication.getInstance(context).getProvinceList().indexOf(there[0]) + 1);
			wheel(p, "whellView2", 1);
			click(p, "sureButton");
		});
		// Row 2 of the reason wheel; the joined assertion below expects reason "2".
		pick(create, "reasonLayout", p -> {
			wheel(p, "whellView", 2);
			click(p, "sureButton");
		});
		findText(create.getWindow().getDecorView(), "借条").performClick();
		// Tapping the call button changes the contact setting, which the server then holds as "2".
		click(create, "callButton");
		click(create, "submitButton");
		// Submission is over once the success dialog shows; confirming it starts the detail
		// screen.
		assertTrue(idleUntil(() -> dialogWith("发布成功") != null, 5000));
		press("确定");
		Activity detail = next(create, 3000);
		assertEquals(CCBondDetailActivity.class, detail.getClass());

		// The newest bond is the last id the server lists.
		List<String> ids = server.getBondIds();
		JsonObject bond = server.getBond(ids.get(ids.size() - 1));
		assertEquals(zq, bond.get("zqUid").getAsString());
		// Fields are joined into one string, so a single failure message shows every stored value
		// at once.
		assertEquals("李四|88000|30%|" + there[0].getId() + "|" + there[1].getId() + "|2|2|借条",
				bond.get("qzName").getAsString() + "|" + bond.get("zqMoney").getAsString() + "|"
						+ bond.get("commision").getAsString() + "|" + bond.get("qzProvince").getAsString() + "|"
						+ bond.get("qzCity").getAsString() + "|" + bond.get("orReason").getAsString() + "|"
						+ bond.get("contact").getAsString() + "|"
						+ bond.getAsJsonArray("file").get(0).getAsJsonObject().get("fileName").getAsString());
		assertTrue(idleUntil(() -> screenText(detail).contains("88000") && screenText(detail).contains("企业借款"), 5000));
		// Asks the server, as the publishing member, for the add-bond check and expects no alert
		// text.
		assertEquals("", api("Debt/debtAddQuest", zq).getAsJsonObject("data").get("alertMsg").getAsString());
		// A pull down reloads from the top, where the new 88000 bond must be the first row.
		reload(tabs, () -> pull(tabs, "bondListView", 1));
		assertEquals(0, shown(tabs).indexOf("88000"));
	}

	@Test
	public void detailShowsFilesAndApplicantsAndListsMoreThanThree() throws Exception {
		// Called only to load the base and city data the detail screen uses.
		regions();
		String zqPhone = member("1");
		String zq = server.findUserId(zqPhone);
		// Bond with file list "1,3"; the text colours checked below follow from it.
		String zqId = api("Debt/debtAdd", zq, "zqMoney", "9000", "commision", "20", "yuqiTime", "2020/01/01",
				"qzProvince", "0", "qzCity", "0", "reason", "1", "contact", "1", "qzName", "赵六", "file", "1,3")
				.getAsJsonObject("data").get("zqId").getAsString();
		List<String> cks = new ArrayList<String>();
		// Four type-2 members each take the order on the server, giving the bond four applicants.
		for (int i = 0; i < 4; i++) {
			cks.add(server.findUserId(member("2")));
			api("Debt/wishStatus", cks.get(i), "zqId", zqId, "wishStatus", "2", "markStatus", "jiedan");
		}
		switchTo(zqPhone);
		Activity detail = detail(zqId);
		// The prompt is shown on arrival and tapping prompt3 hides the whole prompt layout.
		assertEquals(View.VISIBLE, view(detail, "prompt3").getVisibility());
		click(detail, "prompt3");
		assertEquals(View.GONE, view(detail, "promptLayout").getVisibility());
		ListView applicants = (ListView) view(detail, "dataListView");
		for (int i = 0; i < 4; i++) {
			// Rows are built straight from the adapter, so names are checked without waiting for
			// layout; member() names each member 成员 plus its id.
			assertEquals("成员" + cks.get(i), text(applicants.getAdapter().getView(i, null, applicants), "ckNameTextView"));
		}
		assertEquals(View.VISIBLE, view(detail, "loadMoreButton").getVisibility());
		// Waits until the list has laid out all four applicant rows.
		assertTrue(idleUntil(() -> applicants.getChildCount() == 4, 5000));
		// With file list "1,3", 借款合同 is drawn in opaque white and 欠条 is not.
		assertEquals(0xffffffff, ((TextView) findText(detail.getWindow().getDecorView(), "借款合同")).getCurrentTextColor());
		assertTrue(((TextView) findText(detail.getWindow().getDecorView(), "欠条")).getCurrentTextColor() != 0xffffffff);

		// Tapping the call image changes the stored contact from "1" to "2" and updates the status
		// text.
		click(detail, "canCallImage");
		assertTrue(idleUntil(() -> "本债权支持直接联系债权人".equals(text(detail.getWindow().getDecorView(), "statusTextView")), 5000));
		assertEquals("2", server.getBond(zqId).get("contact").getAsString());

		click(detail, "loadMoreButton");
		// The load-more screen lists all four applicants.
		Activity more = next(detail, 3000);
		assertEquals(CCBondDetailDataListViewActivity.class, more.getClass());
		ListView list = (ListView) view(more, "dataListView");
		assertEquals(4, list.getAdapter().getCount());
		// The fourth row's detail button opens the member detail for that applicant and this bond.
		View row = list.getAdapter().getView(3, null, list);
		view(row, "detailButton").performClick();
		Intent ckDetail = shadowOf(more).getNextStartedActivity();
		assertEquals(CCMemberDetailActivity.class.getName(), ckDetail.getComponent().getClassName());
		assertEquals(cks.get(3) + "/" + zqId, ckDetail.getStringExtra("ckUid") + "/" + ckDetail.getStringExtra("zqId"));

		// The other menu's share entry starts the share screen with the bond id in its params.
		click(detail, "otherLayout");
		clickText(popup(), "分享");
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(CCShareMenuActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(zqId, ((AppsArticle) share.getSerializableExtra("params")).getZqId());
	}

	@Test
	public void workflowFromAPledgedOrderToRecoveredMoney() throws Exception {
		String zqPhone = member("1");
		String ckPhone = member("2");
		String ck = server.findUserId(ckPhone);
		// Bond published on the server by the type-1 member; the type-2 member works it through
		// the app.
		String zqId = publishedId(server.findUserId(zqPhone), "6000");

		switchTo(ckPhone);
		Activity asCk = detail(zqId);
		// Ordering goes through a confirm dialog and then the pledge screen, started for a result,
		// where 500 is entered.
		click(asCk, "cashImageView");
		click(asCk, "orderButton");
		press("确定");
		Activity pledge = pick(asCk, null, p -> {
			((EditText) view(p, "cashEditText")).setText("500");
			click(p, "confirm_btn");
		});
		assertEquals(CCCashSettingActivity.class, pledge.getClass());
		// The withdraw button showing means the detail has taken the order's answer.
		assertTrue(idleUntil(() -> view(asCk, "backoutButton").getVisibility() == View.VISIBLE, 5000));
		JsonObject applicant = server.getBond(zqId).getAsJsonArray("jieyxList").get(0).getAsJsonObject();
		// After the pledge, the bond's status is "2" and its first applicant is ck with a front
		// money of 500.
		assertEquals("2|" + ck + "|500", server.getBond(zqId).get("debtStatus").getAsString() + "|"
				+ applicant.get("ckUid").getAsString() + "|" + applicant.get("frontMoney").getAsString());

		switchTo(zqPhone);
		Activity asZq = detail(zqId);
		ListView applicants = (ListView) view(asZq, "dataListView");
		// The publishing member opens the applicant's detail from the first applicant row.
		view(applicants.getAdapter().getView(0, null, applicants), "detailButton").performClick();
		Activity ckDetail = next(asZq, 3000);
		assertTrue(idleUntil(() -> view(ckDetail, "weituoButton").getVisibility() == View.VISIBLE, 5000));
		// Entrusting needs the popup's confirm, the deadline dialog and the date picker, in that
		// order.
		click(ckDetail, "weituoButton");
		clickText(popup(), "确认委托");
		press("选择截止时间");
		pick(ckDetail, null, p -> click(p, "sureButton"));
		Intent[] protocol = new Intent[1];
		// The protocol screen is started with the order, which must carry the 500 pledge.
		assertTrue(idleUntil(() -> (protocol[0] = shadowOf(ckDetail).getNextStartedActivity()) != null, 5000));
		assertEquals(CCCashProtocolActivity.class.getName(), protocol[0].getComponent().getClassName());
		assertEquals("500", ((AppsArticle) protocol[0].getSerializableExtra("order")).getPledgeMoney());
		// Entrusting moves the bond to status "3" and records ck as its collector.
		assertEquals("3|" + ck, server.getBond(zqId).get("debtStatus").getAsString() + "|" + server.getBond(zqId).get("ckUid").getAsString());

		switchTo(ckPhone);
		Activity collecting = detail(zqId);
		// The collector reports success; the bond waits for confirmation in status "4".
		click(collecting, "otherButton");
		clickText(popup(), "催收成功");
		press("确定");
		assertTrue(idleUntil(() -> screenText(collecting).contains("催收成功待确认"), 5000));
		assertEquals("4", server.getBond(zqId).get("debtStatus").getAsString());

		switchTo(zqPhone);
		Activity recovering = detail(zqId);
		// The publishing member's action button now reads 确定收回; confirming it completes the bond.
		assertEquals("确定收回", text(recovering.getWindow().getDecorView(), "successButton"));
		click(recovering, "successButton");
		press("确定");
		assertTrue(idleUntil(() -> screenText(recovering).contains("已完成"), 5000));
		// Completion gives status "5" and counts one success, then opens the comment screen.
		assertEquals("5|1", server.getBond(zqId).get("debtStatus").getAsString() + "|" + server.getBond(zqId).get("successTimes").getAsString());
		Intent comment = shadowOf(recovering).getNextStartedActivity();
		assertEquals(CCCommentCreateActivity.class.getName(), comment.getComponent().getClassName());
	}

	@Test
	public void invitationAcceptedThenChangeRefusedAndExtensionAgreed() throws Exception {
		String zqPhone = member("1");
		String zq = server.findUserId(zqPhone);
		String ckPhone = member("2");
		String ck = server.findUserId(ckPhone);
		String zqId = publishedId(zq, "8000");
		// The publishing member invites ck on the server, so ck finds an invitation on the detail.
		api("Debt/wishStatus", zq, "zqId", zqId, "ckUid", ck, "wishStatus", "2", "markStatus", "yaoqingCk");

		switchTo(ckPhone);
		Activity invited = detail(zqId);
		click(invited, "inviteOperButton");
		clickText(popup(), "接受邀请");
		press("确定");
		assertTrue(idleUntil(() -> view(invited, "backoutButton").getVisibility() == View.VISIBLE, 5000));
		// Accepting the invitation records ck in weiyxList with fromType "3".
		assertEquals("3", server.getBond(zqId).getAsJsonArray("weiyxList").get(0).getAsJsonObject().get("fromType").getAsString());
		// The publishing member agrees to entrust on the server with the deadline 2030/01/15,
		// which the extension below moves on.
		api("Debt/wishStatus", zq, "zqId", zqId, "ckUid", ck, "wishStatus", "3", "markStatus", "tongyiWeituo", "guoqiTime", "2030/01/15");

		switchTo(zqPhone);
		// Asking to change the collector sets changeCk to "1".
		click(detail(zqId), "changeButton");
		press("确定");
		assertTrue(idleUntil(() -> "1".equals(server.getBond(zqId).get("changeCk").getAsString()), 5000));
		switchTo(ckPhone);
		Activity asked = detail(zqId);
		// The collector's detail shows the change request in its handling title.
		assertEquals("债权人请求更换催客", text(asked.getWindow().getDecorView(), "handleTitleTextView"));
		click(asked, "failButton");
		press("确定");
		assertTrue(idleUntil(() -> view(asked, "otherButton").getVisibility() == View.VISIBLE, 5000));
		// Refusing resets changeCk to "0" and keeps ck as the collector.
		assertEquals("0|" + ck, server.getBond(zqId).get("changeCk").getAsString() + "|" + server.getBond(zqId).get("ckUid").getAsString());
		// The collector then asks for an extension, which sets guoqiChange to "1".
		click(asked, "otherButton");
		clickText(popup(), "申请延期");
		press("确定");
		assertTrue(idleUntil(() -> "1".equals(server.getBond(zqId).get("guoqiChange").getAsString()), 5000));

		switchTo(zqPhone);
		Activity extending = detail(zqId);
		// With an extension pending, the publishing member's action button reads 同意延期.
		assertEquals("同意延期", text(extending.getWindow().getDecorView(), "successButton"));
		click(extending, "successButton");
		press("选择截止时间");
		pick(extending, null, p -> {
			// Row 26 of the year wheel; the assertions below expect 2031/01/15, one year past the
			// old deadline with month and day kept, and guoqiChange back at "0".
			wheel(p, "year_wheeel_view", 26);
			click(p, "sureButton");
		});
		assertTrue(idleUntil(() -> screenText(extending).contains("2031/01/15"), 5000));
		assertEquals("2031/01/15|0", server.getBond(zqId).get("guoqiTime").getAsString() + "|" + server.getBond(zqId).get("guoqiChange").getAsString());
	}

	@Test
	public void failedCollectionOwesACommentAndTheBondIsRepublished() throws Exception {
		String zqPhone = member("1");
		String zq = server.findUserId(zqPhone);
		String ckPhone = member("2");
		String ck = server.findUserId(ckPhone);
		String zqId = publishedId(zq, "9100");
		// Setup on the server: ck takes the order, then the publishing member entrusts it to ck.
		api("Debt/wishStatus", ck, "zqId", zqId, "wishStatus", "2", "markStatus", "jiedan");
		api("Debt/wishStatus", zq, "zqId", zqId, "ckUid", ck, "wishStatus", "3", "markStatus", "tongyiWeituo", "guoqiTime", "2030/01/15");

		switchTo(ckPhone);
		Activity failing = detail(zqId);
		// Reporting failure from the other menu moves the bond to status "7".
		click(failing, "otherButton");
		clickText(popup(), "催收失败");
		press("确定");
		assertTrue(idleUntil(() -> screenText(failing).contains("催收失败"), 5000));
		assertEquals("7", server.getBond(zqId).get("debtStatus").getAsString());

		switchTo(zqPhone);
		Activity failed = detail(zqId);
		// Opening the failed bond starts the comment screen for a result.
		ShadowActivity.IntentForResult comment = shadowOf(failed).getNextStartedActivityForResult();
		assertEquals(CCCommentCreateActivity.class.getName(), comment.intent.getComponent().getClassName());
		// Also takes that start off the plain started-activity queue, so the republish start below
		// is the next one found.
		shadowOf(failed).getNextStartedActivity();
		click(failed, "againButton");
		press("确定");
		// The republish screen comes filled from the failed bond; submit is waited on until it is
		// enabled, then the success dialog is confirmed.
		Activity create = pick(failed, null, p -> {
			assertEquals("9100", ((EditText) view(p, "zqMoneyEditText")).getText().toString());
			assertTrue(idleUntil(() -> view(p, "submitButton").isEnabled(), 3000));
			click(p, "submitButton");
			assertTrue(idleUntil(() -> dialogWith("发布成功") != null, 5000));
			press("确定");
			assertTrue(idleUntil(p::isFinishing, 3000));
		});
		assertEquals(CCBondCreateActivity.class, create.getClass());
		// Republishing closes the failed bond's detail.
		assertTrue(failed.isFinishing());
		List<String> ids = server.getBondIds();
		JsonObject again = server.getBond(ids.get(ids.size() - 1));
		// The republished bond is a new record copying money, debtor name and commission, with
		// status "1".
		assertFalse(zqId.equals(again.get("zqId").getAsString()));
		assertEquals("9100|1|债务人|20%", again.get("zqMoney").getAsString() + "|" + again.get("debtStatus").getAsString()
				+ "|" + again.get("qzName").getAsString() + "|" + again.get("commision").getAsString());
	}

	@Test
	public void orderOnAWithdrawnBondIsRefused() throws Exception {
		String zq = server.findUserId(member("1"));
		String ckPhone = member("2");
		String zqId = publishedId(zq, "7000");
		switchTo(ckPhone);
		Activity asCk = detail(zqId);
		// The bond is withdrawn on the server after the collector's detail has loaded, so the
		// screen still offers ordering.
		api("Debt/wishStatus", zq, "zqId", zqId, "wishStatus", "6", "markStatus", "chexiaoBendan");

		click(asCk, "orderButton");
		press("确定");
		// The order is refused with a toast, the button stays, and the server keeps status "6" and
		// no applicant.
		assertTrue(idleUntil(() -> toastText().contains("该债权已不能接单"), 5000));
		assertEquals(View.VISIBLE, view(asCk, "orderButton").getVisibility());
		assertEquals("6|0", server.getBond(zqId).get("debtStatus").getAsString() + "|"
				+ server.getBond(zqId).getAsJsonArray("jieyxList").size());
	}

	@Test
	public void createIsClosedToTheUnverifiedAndWithAnEmptyField() throws Exception {
		String phone = newPhone();
		// Added without verifyUser, so this member has no verified real-name data.
		server.addUser(phone, "123456", "1");
		switchTo(phone);
		Activity tabs = bondTab();
		click(tabs, "create_layout");
		// For such a member the create tap shows a dialog whose 前往 button opens the member edit
		// screen.
		press("前往");
		assertEquals(CCSessionMemberEditActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// A verified member is logged in before the form is checked.
		logIn("1");
		Activity create = launch(CCBondCreateActivity.class, new Intent(context, CCBondCreateActivity.class));
		((EditText) view(create, "zqMoneyEditText")).setText("5000");
		click(create, "commisionLayout");
		press("确定");
		pick(create, "yuqiTimeLayout", p -> click(p, "sureButton"));
		pick(create, "qzAddressLayout", p -> {
			wheel(p, "whellView", 1);
			wheel(p, "whellView2", 1);
			click(p, "sureButton");
		});
		pick(create, "reasonLayout", p -> {
			wheel(p, "whellView", 1);
			click(p, "sureButton");
		});
		// Every other field is filled, so the submit button's state follows the debtor name alone.
		assertFalse(view(create, "submitButton").isEnabled());
		((EditText) view(create, "zqNameEditText")).setText("周八");
		assertTrue(view(create, "submitButton").isEnabled());
		((EditText) view(create, "zqNameEditText")).setText("");
		assertFalse(view(create, "submitButton").isEnabled());
	}

	/*****************************************************************************************************************************************/

	/** A verified member of the type, added to the server; returns the phone. */
	private static String member(String type) {
		// Every member gets the same identity number and the name 成员 plus its id, which rows are
		// checked against.
		String phone = newPhone();
		String id = server.addUser(phone, "123456", type);
		server.verifyUser(id, "成员" + id, "110101199001011234");
		return phone;
	}

	/** Logs in an existing member through the login screen and lets the app settle as that member. */
	private void switchTo(String phone) throws Exception {
		logInAs(phone);
		// Gives the requests the app makes after a login time to answer before the test goes on.
		idleFor(300);
	}

	/** Posts an action to the backend as the member would, with a session of its own. */
	private static JsonObject api(String action, String userId, String... kv) throws Exception {
		// Puts userId and a fresh token from server.login first, then the caller's pairs; postOk
		// fails the test unless the answer's error is 0.
		String[] all = new String[kv.length + 4];
		all[0] = "userId";
		all[1] = userId;
		all[2] = "token";
		all[3] = server.login(userId);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return postOk(action, all);
	}

	/** Publishes a bond for the money; returns its id. */
	private static String publishedId(String zq, String money) throws Exception {
		// Fixed fields for every bond made this way: commission 20, province and city "0", reason
		// "1", contact "1", debtor 债务人.
		return api("Debt/debtAdd", zq, "zqMoney", money, "commision", "20", "yuqiTime", "2020/01/01", "qzProvince", "0",
				"qzCity", "0", "reason", "1", "contact", "1", "qzName", "债务人").getAsJsonObject("data").get("zqId").getAsString();
	}

	/** Publishes a bond with a money figure no other bond has; returns that figure. */
	private static String publish(String zq, String province, String city, String reason) throws Exception {
		// Money is 100000 plus the number of bonds the server holds, e.g. 100003 with three bonds,
		// so each publish adds one and the next figure differs.
		String money = String.valueOf(100000 + server.getBondIds().size());
		api("Debt/debtAdd", zq, "zqMoney", money, "commision", "20", "yuqiTime", "2020/01/01", "qzProvince", province,
				"qzCity", city, "reason", reason, "contact", "1", "qzName", "债务人");
		return money;
	}

	/** Loads the base data and the city list as the splash does; each province that has cities, with its first city. */
	private List<AppsArticle[]> regions() {
		AppsApplication app = AppsApplication.getInstance(context);
		// The city list is loaded only when empty; base data is loaded each call and waited on
		// through the bond type list.
		if (app.getProvinceList().isEmpty()) {
			app.initCity();
		}
		app.initBaseData();
		assertTrue(idleUntil(() -> !app.getZqTypeList().isEmpty(), 5000));
		List<AppsArticle[]> regions = new ArrayList<AppsArticle[]>();
		// Provinces without cities in the city map are skipped; each entry pairs a province with
		// its first city.
		for (AppsArticle province : app.getProvinceList()) {
			List<AppsArticle> cities = app.getCityMap().get(province.getId());
			if (cities != null && !cities.isEmpty()) {
				regions.add(new AppsArticle[] { province, cities.get(0) });
			}
		}
		assertTrue("city list", regions.size() > 1);
		return regions;
	}

	/** The home tabs on 债权, once its first list has arrived. */
	private Activity bondTab() {
		regions();
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty action still waits for the list's first answer, so callers get a filled list.
		reload(tabs, () -> { });
		return tabs;
	}

	/** The money figures of the rows the bond list holds. */
	private static List<String> shown(Activity tabs) {
		ListView list = list(tabs, "bondListView");
		List<String> money = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			money.add(((AppsArticle) list.getAdapter().getItem(i)).getZqMoney());
		}
		return money;
	}

	/** Starts the location service the bond tab asked for, as Android would. */
	private static void startLocationService() {
		Intent started;
		// Takes started services off the queue until the location service; others before it are
		// dropped.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (AppsLocationService.class.getName().equals(started.getComponent().getClassName())) {
				// Creates the service as Android would, then lets it report its location.
				Robolectric.buildService(AppsLocationService.class, started).create();
				idleFor(300);
				return;
			}
		}
		throw new AssertionError("the location service was not started");
	}

	/** Runs the action and waits until the bond list has taken the answer it asked for. */
	private static void reload(Activity tabs, Runnable action) {
		ListView list = list(tabs, "bondListView");
		int[] changes = new int[1];
		// Counts adapter changes; the observer is registered before the action runs, so a change
		// caused at once by the action is counted too.
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		};
		list.getAdapter().registerDataSetObserver(observer);
		action.run();
		// Fails when no change arrives within five seconds.
		assertTrue(idleUntil(() -> changes[0] > 0, 5000));
		list.getAdapter().unregisterDataSetObserver(observer);
	}

	/** Opens the menu under the header and taps the named row of one of its lists. */
	private void pickMenuRow(Activity tabs, String header, String list, String row) {
		click(tabs, header);
		tapRow(popup(), list, row);
	}

	private static void tapRow(View root, String listId, String row) {
		ListView list = (ListView) view(root, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no view to reuse and tapped through its
			// itemLayout view, without waiting for the list's layout.
			View cell = list.getAdapter().getView(i, null, list);
			if (findText(cell, row) != null) {
				view(cell, "itemLayout").performClick();
				idleFor(100);
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** The activity the screen started for a result, after the action, its result handed back. */
	private static Activity pick(Activity from, String idName, Consumer<Activity> action) throws Exception {
		// With a null id the caller has already caused the start, as after a dialog button.
		if (idName != null) {
			click(from, idName);
		}
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Waits up to three seconds for a start for a result, then also takes it off the plain
		// started queue.
		assertTrue(idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 3000));
		shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].intent.getComponent().getClassName());
		// Launches the started screen from its own intent and lets it settle before the action.
		Activity picker = launch(cls, started[0].intent);
		idleFor(100);
		action.accept(picker);
		// Hands the picker's result code and intent back to the starter's onActivityResult,
		// whether or not the action finished the picker.
		shadowOf(from).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idleFor(100);
		return picker;
	}

	/** Turns a wheel to the row, as a fling that comes to rest there would. */
	private static void wheel(Activity picker, String idName, int row) {
		((AppsWheelView) view(picker, idName)).setSeletion(row);
		// Gives the change caused by the new selection time to run on the main looper.
		idleFor(100);
	}

	private Activity detail(String zqId) {
		// The detail is given an article holding only the bond id; it fetches the rest.
		AppsArticle param = new AppsArticle();
		param.setZqId(zqId);
		Intent intent = new Intent(context, CCBondDetailActivity.class);
		intent.putExtra("param", param);
		Activity detail = launch(CCBondDetailActivity.class, intent);
		// A filled serial number shows the detail has taken the server's answer.
		assertTrue(idleUntil(() -> ((TextView) view(detail, "zqSnTextView")).length() > 0, 5000));
		return detail;
	}

	/** Presses the button with the text in the newest showing dialog that has one. */
	private static void press(String text) {
		// Fails the test when no showing dialog has the text.
		Dialog dialog = dialogWith(text);
		assertNotNull("no dialog with " + text, dialog);
		clickText(dialog.getWindow().getDecorView(), text);
	}

	private static Dialog dialogWith(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dismissed dialogs, so stacked dialogs resolve to the top
		// one.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && findText(dialogs.get(i).getWindow().getDecorView(), text) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private static View view(View root, String idName) {
		// Resolves the id name through the root's own resources and package, so popups, dialogs
		// and rows can be searched as well as activities.
		return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
	}

	private static String text(View root, String idName) {
		return ((TextView) view(root, idName)).getText().toString();
	}
}
