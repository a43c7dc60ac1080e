/*
 * Robolectric tests of the collector screens, run against the test server the base class holds.
 * Each test seeds users, bonds and ratings through server calls or direct API posts, launches an
 * activity, drives its views by id name, and then checks both the screen text and what the server
 * stored. The private helpers at the end do three jobs: they open detail screens and wait until
 * their request has finished, they build prerequisites such as a verified collector or a bond
 * walked through every order state, and they read server state such as relations and collections
 * back. Lists are checked by ids and fresh region ids, not by assuming the server starts empty.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import apps.common.AppsSessionCenter;
import apps.vo.AppsArticle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.comment.CCCommentCreateActivity;
import com.qualador.shell.qualador.activity.comment.CCCommentListActivity;
import com.qualador.shell.qualador.activity.filter.CCBondChooseActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;
import com.qualador.shell.qualador.activity.member.CCMemberListViewActivity;
import com.qualador.shell.qualador.activity.report.CCReportCKActivity;
import com.qualador.shell.qualador.activity.report.CCReportZQActivity;
import com.qualador.shell.qualador.activity.bond.CCBondListViewActivity;
import apps.activity.base.AppsBrowsePhotoActivity;
import apps.filter.AppsDateWheelActivity;
import apps.filter.AppsWheelActivity;
import apps.views.AppsWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collectors: the 催客 tab and the invite list, collector detail, invitations and the creditor's
 * answers, collections, ratings and reports.
 */
public class CollectorTest extends AppsTestCase {

	/**
	 * Shared counter for region ids: each incrementAndGet gives a value not used before in this
	 * run (99001, 99002, …). A province filter then only matches collectors added by the test that
	 * drew that id.
	 */
	private static final AtomicInteger regions = new AtomicInteger(99000);

	@Test
	public void memberTabListsCollectorsOfTheChosenProvince() throws Exception {
		// The first collector gets this province and a city built from it, e.g. 99001 and 9900101.
		// The second collector is put in a different, newly drawn province so the filter has
		// something to exclude.
		String province = String.valueOf(regions.incrementAndGet());
		addCollector("甲催客", "1", province, province + "01");
		addCollector("乙催客", "1", String.valueOf(regions.incrementAndGet()), "");
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Tab index 2 is the tab whose screen shows 催客列表. The test waits until its list has loaded
		// rows before filtering.
		host.getTabWidget().getChildTabViewAt(2).performClick();
		assertTrue(idleUntil(() -> screenText(tabs).contains("催客列表") && rows(tabs, "memberListView").size() > 0, 10000));

		click(tabs, "provinceLayout");
		// Tapping the province opens AppsWheelActivity for a result. The test takes that intent
		// and answers it itself with the chosen AppsArticle under the "selected" extra.
		Intent wheel = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(AppsWheelActivity.class.getName(), wheel.getComponent().getClassName());
		AppsArticle chosen = new AppsArticle();
		chosen.setId(province);
		chosen.setName("测试省");
		shadowOf(tabs).receiveResult(wheel, Activity.RESULT_OK, new Intent().putExtra("selected", chosen));
		// names joins the rows with commas, so this equality holds only when the list has been cut
		// down to exactly the one collector in the chosen province.
		assertTrue(idleUntil(() -> names(rows(tabs, "memberListView")).equals("甲催客"), 10000));
		assertTrue(screenText(tabs).contains("测试省"));
	}

	@Test
	public void inviteListFiltersCollectorsByType() throws Exception {
		String me = logIn("1");
		addCollector("个人催客", "1", "", "");
		String company = addCollector("公司催客", "2", "", "");
		launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		// The home screen is launched and the test waits until the application's collector-type
		// list is filled before it reaches the invite list's type popup.
		assertTrue(idleUntil(() -> apps.common.AppsApplication.getInstance(context).getCkTypeList().size() > 0, 10000));
		Activity bond = openBondDetail(server.addBond(me, "40000", "20", "欠款人己"));
		// The invite button sits on the bond detail's second tab, so that tab is selected first.
		click(bond, "bondTab2Layout");
		click(bond, "inviteButton");
		Activity list = next(bond, 5000);
		assertEquals(CCMemberListViewActivity.class, list.getClass());
		assertTrue(idleUntil(() -> screenText(list).contains("邀请催客") && rows(list, "memberListView").size() > 0, 10000));

		click(list, "typeLayout");
		clickText(popup(), "公司");
		// Polled until the filter has been applied: the list must hold the company collector, and
		// every row's owner must be type "2" on the server. allOfType is true for an empty list,
		// so the size check is what rules that case out.
		assertTrue(idleUntil(() -> {
			ArrayList<AppsArticle> shown = rows(list, "memberListView");
			return shown.size() > 0 && ids(shown).contains(company) && allOfType(shown, "2");
		}, 10000));
		assertEquals("公司", ((TextView) view(list, "typeTextView")).getText().toString());
	}

	@Test
	public void collectorDetailShowsTheProfileAndOpensTheCompanyPhoto() throws Exception {
		logIn("1");
		String ck = addCollector("详情催客", "2", "", "");
		Activity detail = openMemberDetail(ck, null);
		String text = screenText(detail);
		// The name, description and "N" + id all come from the fields addCollector posted. The
		// assertion message shows the whole screen text when it fails.
		assertTrue(text, text.contains("详情催客") && text.contains("详情催客的简介") && text.contains("N" + ck));
		assertEquals(View.VISIBLE, view(detail, "promptLayout").getVisibility());
		// Tapping prompt1 hides the prompt. Opening the same collector again must keep it hidden,
		// which shows the dismissal outlasts the screen instance.
		click(detail, "prompt1");
		assertEquals(View.GONE, view(detail, "promptLayout").getVisibility());
		View again = view(openMemberDetail(ck, null), "promptLayout");
		assertTrue(idleUntil(() -> again.getVisibility() == View.GONE, 5000));

		// The company image is the server logo URL set in addCollector. The photo viewer passes
		// only once its first page has a drawable, meaning the image was actually loaded.
		click(detail, "companyImageLayout");
		Activity photo = next(detail, 5000);
		assertNotNull(photo);
		assertEquals(AppsBrowsePhotoActivity.class, photo.getClass());
		ViewGroup pager = (ViewGroup) view(photo, "viewer");
		assertTrue(idleUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null, 10000));
	}

	@Test
	public void creditorInvitesACollectorThenWithdrawsTheInvitation() throws Exception {
		String me = logIn("1");
		String ck = addCollector("受邀催客", "1", "", "");
		String bond = server.addBond(me, "50000", "20", "欠款人甲");
		// The bond's serial number is what the choose list displays, so it is used both to wait
		// for the list and to find the bond's row.
		String sn = server.getBond(bond).get("zqSn").getAsString();
		Activity detail = openMemberDetail(ck, null);

		click(detail, "inviteButton");
		Activity choose = next(detail, 5000);
		assertEquals(CCBondChooseActivity.class, choose.getClass());
		ListView bonds = (ListView) view(choose, "chooseListView");
		assertTrue(idleUntil(() -> screenText(choose).contains(sn), 10000));
		// Scans the whole adapter for the row whose zqSn matches the new bond, then clicks that
		// row before confirming.
		int position = -1;
		for (int i = 0; i < bonds.getAdapter().getCount(); i++) {
			if (sn.equals(((AppsArticle) bonds.getAdapter().getItem(i)).getZqSn())) {
				position = i;
			}
		}
		bonds.performItemClick(bonds.getChildAt(position), position, position);
		click(choose, "confirm_btn");
		assertTrue(idleUntil(() -> dialogText().contains("邀请成功，等待对方确认"), 10000));
		// After the invite, the collector appears in the bond's lists with fromType "1".
		assertEquals("1", relation(bond, ck));

		// Opening the detail with the bond id shows the recall button. Confirming the recall
		// finishes the screen and removes the collector from both bond lists.
		Activity fromBond = openMemberDetail(ck, bond);
		assertEquals(View.VISIBLE, view(fromBond, "recallButton").getVisibility());
		click(fromBond, "recallButton");
		clickText(dialogView(), "确定");
		assertTrue(idleUntil(fromBond::isFinishing, 10000));
		assertEquals(null, relation(bond, ck));
	}

	@Test
	public void creditorEntrustsOrRefusesACollectorWhoTookTheOrder() throws Exception {
		String me = logIn("1");
		String ck = addCollector("接单催客", "1", "", "");
		String bond = server.addBond(me, "80000", "15", "欠款人乙");
		String other = addCollector("另一催客", "1", "", "");
		// Two collectors take the same order; the second quotes a front money of 500, which its
		// detail page shows as 500元.
		takeOrder(bond, ck, "");
		takeOrder(bond, other, "500");

		Activity refuse = openMemberDetail(other, bond);
		assertTrue(screenText(refuse).contains("500元"));
		// The question row opens a page whose "url" extra must point at the test server and return
		// HTML when fetched directly.
		click(refuse, "questionLayout");
		Activity page = next(refuse, 5000);
		String url = page.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(server.getBaseUrl()) && get(url).contains("<html"));
		// Refusing the second collector ends with the detail finishing and the collector gone from
		// the bond.
		click(refuse, "weituoButton");
		clickText(popup(), "拒绝委托");
		clickText(dialogView(), "确定");
		assertTrue(idleUntil(refuse::isFinishing, 10000));
		assertEquals(null, relation(bond, other));

		Activity detail = openMemberDetail(ck, bond);
		click(detail, "weituoButton");
		clickText(popup(), "确认委托");
		// This dialog button starts AppsDateWheelActivity for a result. The wheel is then launched
		// from that same intent so its result can be handed back.
		clickText(dialogView(), "选择截止时间");
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(AppsDateWheelActivity.class.getName(), pick.getComponent().getClassName());
		Activity wheel = launch(AppsDateWheelActivity.class, pick);
		// The 31st of January, then April without touching the day: the 30th comes back.
		AppsWheelView month = (AppsWheelView) view(wheel, "month_wheeel_view");
		// Month index 3 is April and index 0 is January. Each move is followed by an idle so the
		// wheels' change handling runs before the next move.
		month.setSeletion(3);
		idleFor(100);
		month.setSeletion(0);
		idleFor(100);
		((AppsWheelView) view(wheel, "day_wheeel_view")).setSeletion(30);
		idleFor(100);
		month.setSeletion(3);
		idleFor(100);
		click(wheel, "sureButton");
		assertTrue(shadowOf(wheel).getResultIntent().getStringExtra("date").endsWith("/04/30"));
		// The wheel's result intent is delivered to the detail screen, which then submits the
		// entrustment and finishes.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(wheel).getResultIntent());
		assertTrue(idleUntil(detail::isFinishing, 10000));
		JsonObject b = server.getBond(bond);
		// Entrusting moves the bond to debtStatus "3", names this collector as ckUid, and stores
		// the chosen date string unchanged as guoqiTime.
		assertEquals("3", b.get("debtStatus").getAsString());
		assertEquals(ck, b.get("ckUid").getAsString());
		assertEquals(shadowOf(wheel).getResultIntent().getStringExtra("date"), b.get("guoqiTime").getAsString());
	}

	@Test
	public void creditorCollectsACollectorListsAndRemovesIt() throws Exception {
		logIn("1");
		String ck = addCollector("收藏催客", "1", "", "");
		Activity detail = openMemberDetail(ck, null);
		// The right navigation button toggles the collection: the first tap adds the collector,
		// and the second tap, after loading ends, removes it.
		assertEquals(View.VISIBLE, view(detail, "nav_rightButton_layout").getVisibility());
		click(detail, "nav_rightButton_layout");
		assertTrue(idleUntil(() -> toastText().contains("收藏成功"), 10000));
		assertEquals(ck, collections("1").get(0));

		Activity mine = openMyCollections();
		assertEquals(CCMemberListViewActivity.class, mine.getClass());
		// The creditor's 我的 collection row opens a collector list that must hold exactly this one
		// collector.
		assertTrue(idleUntil(() -> ids(rows(mine, "memberListView")).equals(java.util.Arrays.asList(ck)), 10000));
		assertTrue(screenText(mine).contains("收藏催客"));

		// The second tap is made only once the detail's earlier request has finished loading.
		idleUntil(() -> !detailLoading(detail), 5000);
		click(detail, "nav_rightButton_layout");
		assertTrue(idleUntil(() -> toastText().contains("取消成功"), 10000));
		assertTrue(collections("1").isEmpty());
	}

	@Test
	public void collectorCollectsABondAndListsIt() throws Exception {
		// The creditor is made and verified directly on the server. The session then belongs to a
		// collector (type "2"), whose collection lists bonds instead.
		String creditor = server.addUser(newPhone(), "123456", "1");
		server.verifyUser(creditor, "债权人丙", "110101199001011234");
		String bond = server.addBond(creditor, "30000", "10", "欠款人丙");
		logIn("2");
		Activity detail = openBondDetail(bond);
		assertEquals(View.VISIBLE, view(detail, "nav_rightButton_layout").getVisibility());
		click(detail, "nav_rightButton_layout");
		assertTrue(idleUntil(() -> toastText().contains("收藏成功"), 10000));
		assertEquals(bond, collections("2").get(0));

		Activity mine = openMyCollections();
		// For a collector, the same collection row opens the bond list, which shows the creditor's
		// verified name.
		assertEquals(CCBondListViewActivity.class, mine.getClass());
		assertTrue(idleUntil(() -> screenText(mine).contains("债权人丙"), 10000));
	}

	@Test
	public void creditorRatesTheCollectorAndReadsTheRatings() throws Exception {
		String me = logIn("1");
		String ck = addCollector("评价催客", "1", "", "");
		// Eleven earlier ratings: the first has grade 0, meaning no star, and the rest have grade
		// 6. With the new rating that makes 12.
		for (int i = 1; i <= 11; i++) {
			server.addComment(ck, i == 1 ? 0 : 6, "早先的评价" + i);
		}
		String bond = finishedBond(me, ck);
		// The finished bond's detail moves on to the rating screen the creditor still owes.
		Activity comment = openOwedComment(bond);
		String text = screenText(comment);
		assertTrue(text, text.contains("评价催客") && text.contains("催收成功"));

		// Choosing the fourth star is stored as grade "8". After submitting, the bond's isComment
		// turns from "1" to "".
		click(comment, "startLayout4");
		((EditText) view(comment, "commentEditView")).setText("很专业");
		click(comment, "submitButton");
		assertTrue(idleUntil(comment::isFinishing, 10000));
		JsonObject saved = lastOf(server.dump().getAsJsonArray("comments"));
		assertEquals(ck, saved.get("ckUid").getAsString());
		assertEquals("8", saved.get("grade").getAsString());
		assertEquals("", server.getBond(bond).get("isComment").getAsString());

		Activity detail = openMemberDetail(ck, null);
		assertTrue(screenText(detail).contains("很专业"));
		click(detail, "commentMoreButton");
		Activity list = next(detail, 5000);
		assertEquals(CCCommentListActivity.class, list.getClass());
		assertTrue(idleUntil(() -> screenText(list).contains("很专业") && screenText(list).contains("匿名"), 10000));
		// ten a page: a pull up at the end adds the other two, each rating once
		ListView rows = list(list, "commentListView");
		// The first page holds 10 of the 12 ratings.
		assertEquals(10, rows.getAdapter().getCount());
		pull(list, "commentListView", -1);
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() >= 12, 10000));
		// After the count reaches 12, a short idle confirms no further load adds duplicate rows.
		idleFor(300);
		assertEquals(12, rows.getAdapter().getCount());
		// The list runs newest first, so index 11 is the oldest rating, the first one added above.
		assertEquals("早先的评价1", ((AppsArticle) rows.getAdapter().getItem(11)).getContent());
		// the oldest, with no star, shows none though its row was another's before
		rows.setSelection(11);
		idleFor(100);
		// getChildAt takes a position among the visible rows, so the adapter position is offset by
		// the first visible one.
		View last = rows.getChildAt(11 - rows.getFirstVisiblePosition());
		// icon_start_s_o is expected as the first star's background for the grade-0 rating, even
		// though its row view was reused.
		assertEquals(R.drawable.icon_start_s_o, shadowOf(last.findViewById(R.id.start1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aRatingWithoutStarsCannotBeSent() throws Exception {
		String me = logIn("1");
		String ck = addCollector("无星催客", "1", "", "");
		String bond = finishedBond(me, ck);
		Activity comment = openOwedComment(bond);
		((EditText) view(comment, "commentEditView")).setText("没选星");
		// With text but no star, submit stays disabled; one star enables it. Nothing is sent, so
		// the bond still shows isComment "1".
		assertFalse(view(comment, "submitButton").isEnabled());
		click(comment, "startLayout1");
		assertTrue(view(comment, "submitButton").isEnabled());
		assertEquals("1", server.getBond(bond).get("isComment").getAsString());
	}

	@Test
	public void creditorReportsACollectorWithPhotos() throws Exception {
		logIn("1");
		String ck = addCollector("被举报催客", "1", "", "");
		Activity detail = openMemberDetail(ck, null);
		click(detail, "otherLayout");
		clickText(popup(), "举报");
		Activity report = next(detail, 5000);
		assertEquals(CCReportCKActivity.class, report.getClass());

		// The first tap asks for storage permission. It is answered with empty arrays, as an
		// interrupted request would be, before the permission is granted.
		click(report, "addButton");
		// Not yet granted: the app asks; an interrupted request answers with no results.
		report.onRequestPermissionsResult(shadowOf(report).getLastRequestedPermission().requestCode, new String[0], new int[0]);
		shadowOf(report.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// Each round picks one photo: the picker's result carries a single path under
		// "select_result", and the next image slot (image1Layout to image3Layout) must become
		// visible.
		for (int i = 0; i < 3; i++) {
			click(report, "addButton");
			Intent picker = shadowOf(report).getNextStartedActivityForResult().intent;
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(imageFile("evidence" + i + ".png"));
			shadowOf(report).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
			int shown = i + 1;
			assertTrue(idleUntil(() -> view(report, "image" + shown + "Layout").getVisibility() == View.VISIBLE, 10000));
		}
		// After the third photo the add control is hidden.
		assertEquals(View.GONE, view(report, "addLayout").getVisibility());
		assertTrue(idleUntil(() -> ((ImageView) view(report, "image3")).getDrawable() != null, 10000));
		((EditText) view(report, "reportEditView")).setText("多次骚扰债务人");
		click(report, "submitButton");
		assertTrue(idleUntil(report::isFinishing, 10000));
		JsonObject saved = lastOf(server.dump().getAsJsonArray("reports"));
		assertEquals(ck, saved.get("ckUid").getAsString());
		assertEquals("多次骚扰债务人", saved.get("content").getAsString());
		// imgStr holds the uploaded names separated by commas, one per photo. The third must be
		// retrievable from the server's uploads.
		String[] images = saved.get("imgStr").getAsString().split(",");
		assertEquals(3, images.length);
		assertNotNull(server.getUpload(images[2]));
	}

	@Test
	public void collectorReportsACreditorWithAReason() throws Exception {
		String creditor = server.addUser(newPhone(), "123456", "1");
		server.verifyUser(creditor, "被举报人", "110101199001011234");
		String bond = server.addBond(creditor, "20000", "30", "欠款人丁");
		logIn("2");
		launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		// The test waits for the application's report-type list, which the reason list is drawn
		// from, before opening the bond.
		assertTrue(idleUntil(() -> apps.common.AppsApplication.getInstance(context).getReportTypeList().size() > 0, 10000));
		Activity detail = openBondDetail(bond);
		click(detail, "otherLayout");
		clickText(popup(), "举报");
		Activity report = next(detail, 5000);
		assertEquals(CCReportZQActivity.class, report.getClass());
		int before = server.dump().getAsJsonArray("reports").size();

		// Submitting with no reason chosen shows a toast and must not add a report on the server.
		click(report, "submitButton");
		idleFor(300);
		assertTrue(toastText().contains("请选择举报原因"));
		assertEquals(before, server.dump().getAsJsonArray("reports").size());

		// The reason 态度恶劣 is stored as reason "3", together with the bond id and the typed text.
		clickText(view(report, "reportListView"), "态度恶劣");
		((EditText) view(report, "reportEditView")).setText("辱骂催客");
		click(report, "submitButton");
		assertTrue(idleUntil(report::isFinishing, 10000));
		JsonObject saved = lastOf(server.dump().getAsJsonArray("reports"));
		assertEquals(bond, saved.get("zqId").getAsString());
		assertEquals("3", saved.get("reason").getAsString());
		assertEquals("辱骂催客", saved.get("content").getAsString());
	}

	/*****************************************************************************************************************************************/

	private Activity openMemberDetail(String ckUid, String zqId) {
		// zqId is optional. With it, the detail is opened in the context of that bond, which the
		// recall and entrust tests depend on.
		Intent intent = new Intent(context, CCMemberDetailActivity.class).putExtra("ckUid", ckUid);
		if (zqId != null) {
			intent.putExtra("zqId", zqId);
		}
		Activity detail = launch(CCMemberDetailActivity.class, intent);
		// Returns only after the name is filled and the screen's request is no longer loading, so
		// later taps do not race the first load.
		assertTrue(idleUntil(() -> ((TextView) view(detail, "ckNameTextView")).getText().length() > 0 && !detailLoading(detail), 10000));
		return detail;
	}

	private Activity openBondDetail(String zqId) {
		AppsArticle param = new AppsArticle();
		param.setZqId(zqId);
		// The bond id is passed inside an AppsArticle under "param". The screen is ready once the
		// bond's serial number is shown and loading has ended.
		Activity detail = launch(CCBondDetailActivity.class, new Intent(context, CCBondDetailActivity.class).putExtra("param", param));
		assertTrue(idleUntil(() -> screenText(detail).contains(server.getBond(zqId).get("zqSn").getAsString()) && !detailLoading(detail), 10000));
		return detail;
	}

	private static boolean detailLoading(Activity activity) {
		// The cast holds only for activities built on AppsRootActivity; any other activity throws
		// ClassCastException here.
		return ((apps.activity.base.AppsRootActivity) activity).httpRequest.isLoading();
	}

	/** The 我的 tab's collection row. */
	private Activity openMyCollections() throws Exception {
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Tab index 3 is the 我的 tab. The fixed idle lets it load before its menuLayout6 row is
		// tapped.
		host.getTabWidget().getChildTabViewAt(3).performClick();
		idleFor(1500);
		click(tabs, "menuLayout6");
		return next(tabs, 5000);
	}

	/** Opens the bond detail, which opens the rating screen the creditor owes. */
	private Activity openOwedComment(String bond) throws Exception {
		AppsArticle param = new AppsArticle();
		param.setZqId(bond);
		// No wait on the detail itself: for a bond with a rating owed, the next started activity
		// must be CCCommentCreateActivity, ready once the collector's name shows.
		Activity detail = launch(CCBondDetailActivity.class, new Intent(context, CCBondDetailActivity.class).putExtra("param", param));
		Activity comment = next(detail, 10000);
		assertNotNull(comment);
		assertEquals(CCCommentCreateActivity.class, comment.getClass());
		assertTrue(idleUntil(() -> ((TextView) view(comment, "nameTextView")).getText().length() > 0, 10000));
		return comment;
	}

	/** The collector takes the order (as from his own bond detail). */
	private void takeOrder(String bond, String ck, String frontMoney) throws Exception {
		// Posts with the collector's own id and token: wishStatus "2" with markStatus "jiedan". An
		// empty frontMoney means no front money is quoted.
		postOk("Debt/wishStatus", "userId", ck, "token", server.login(ck), "zqId", bond, "wishStatus", "2", "markStatus", "jiedan",
				"frontMoney", frontMoney);
	}

	/** A bond of the creditor that the collector has collected, the creditor having confirmed the money. */
	private String finishedBond(String creditor, String ck) throws Exception {
		// Walks the bond through the states in order: 2 the collector takes it, 3 the creditor
		// entrusts it with a deadline, 4 the collector reports it collected, 5 the creditor
		// confirms. The creditor's token is read from the current session, so the creditor must be
		// the logged-in member.
		String bond = server.addBond(creditor, "60000", "20", "欠款人戊");
		String ckToken = server.login(ck);
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		takeOrder(bond, ck, "");
		postOk("Debt/wishStatus", "userId", creditor, "token", token, "zqId", bond, "ckUid", ck, "wishStatus", "3",
				"markStatus", "tongyiWeituo", "guoqiTime", "2030/01/01");
		postOk("Debt/wishStatus", "userId", ck, "token", ckToken, "zqId", bond, "wishStatus", "4", "markStatus", "cuishouOk");
		postOk("Debt/wishStatus", "userId", creditor, "token", token, "zqId", bond, "wishStatus", "5", "markStatus", "okZq");
		return bond;
	}

	/** The relation (fromType) of the collector to the bond, as its creditor sees it, or null. */
	private static String relation(String bond, String ck) {
		JsonObject b = server.getBond(bond);
		// Looks through both of the bond's collector lists and returns the fromType of the first
		// entry for this collector, or null when neither list has it.
		for (String list : new String[] { "jieyxList", "weiyxList" }) {
			for (JsonElement e : b.getAsJsonArray(list)) {
				if (ck.equals(e.getAsJsonObject().get("ckUid").getAsString())) {
					return e.getAsJsonObject().get("fromType").getAsString();
				}
			}
		}
		return null;
	}

	/** The ids the logged-in member has collected: "1" collectors, "2" bonds. */
	private ArrayList<String> collections(String wishStatus) throws Exception {
		// Reads page 1 only. The wishStatus chooses both the array (ckList or debtList) and the id
		// field read from each entry.
		JsonObject data = post("Cuicui/myCollection", "userId", AppsSessionCenter.getCurrentMemberId(context),
				"token", AppsSessionCenter.getCurrentMemberIdKey(context), "page", "1", "wishStatus", wishStatus).getAsJsonObject("data");
		ArrayList<String> ids = new ArrayList<String>();
		for (JsonElement e : data.getAsJsonArray("1".equals(wishStatus) ? "ckList" : "debtList")) {
			ids.add(e.getAsJsonObject().get("1".equals(wishStatus) ? "ckUid" : "zqId").getAsString());
		}
		return ids;
	}

	/** A verified collector of the type ("1" person, "2" company) in the region; returns the id. */
	private String addCollector(String name, String type, String province, String city) throws Exception {
		// The user is created as type "2". The trueName post verifies it with the given type and
		// region, which may be empty strings. The company number is "N" + id and the company image
		// is the server logo.
		String id = server.addUser(newPhone(), "123456", "2");
		postOk("Cuicui/trueName", "userId", id, "token", server.login(id), "type", type, "trueName", name,
				"cardId", "110101199001011234", "province", province, "city", city, "des", name + "的简介",
				"companyUsername", name, "companyNumber", "N" + id, "companyImg", server.getBaseUrl() + "/api.php/Api/logo");
		return id;
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A small PNG in the app's files, as a picked photo. */
	private String imageFile(String name) throws Exception {
		// A 40 by 30 bitmap filled with one colour, saved as a PNG in the app's files directory.
		// Returns the absolute file path a photo picker would return.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		File file = new File(context.getFilesDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The items of a pull-to-refresh list. */
	private static ArrayList<AppsArticle> rows(Activity activity, String idName) {
		// Copies every adapter item in order, so callers can compare rows after a reload.
		ListView list = list(activity, idName);
		ArrayList<AppsArticle> items = new ArrayList<AppsArticle>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((AppsArticle) list.getAdapter().getItem(i));
		}
		return items;
	}

	private static String names(ArrayList<AppsArticle> items) {
		StringBuilder s = new StringBuilder();
		for (AppsArticle a : items) {
			// Commas go only between names: an empty list gives "" and one row gives just its
			// name.
			s.append(s.length() == 0 ? "" : ",").append(a.getCkName());
		}
		return s.toString();
	}

	private static ArrayList<String> ids(ArrayList<AppsArticle> items) {
		ArrayList<String> ids = new ArrayList<String>();
		for (AppsArticle a : items) {
			ids.add(a.getCkUid());
		}
		return ids;
	}

	private static boolean allOfType(ArrayList<AppsArticle> items, String type) {
		for (AppsArticle a : items) {
			// The type is looked up on the server for each row's collector. An empty list returns
			// true.
			if (!type.equals(server.getUser(a.getCkUid()).get("type").getAsString())) {
				return false;
			}
		}
		return true;
	}

	private static JsonObject lastOf(JsonArray a) {
		// Expects a non-empty array; the last element is the most recently stored record.
		return a.get(a.size() - 1).getAsJsonObject();
	}

	private static View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test unless the latest dialog is showing, then returns its root view for
		// clickText.
		assertTrue(d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" while no dialog is showing, so idleUntil can keep polling until one appears.
		if (d == null || !d.isShowing()) {
			return "";
		}
		return text(d.getWindow().getDecorView());
	}
}
