/*
 * Checks the creditor's bond list opened from the Me tab. Bonds in three states are created on the
 * server through Debt/wishStatus, and each status tab must list only its own bonds. The tab helper
 * searches the support fragments for the CCBondMeListViewFragment whose channel type matches, and
 * waits until its list has rows. The test also rebuilds the activity from saved state to see that
 * each tab keeps its status, then taps a row in the finished tab to check which bond the detail
 * screen receives.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import apps.common.AppsSessionCenter;
import apps.vo.AppsArticle;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.bond.CCBondMeListViewFragment;
import com.qualador.shell.qualador.activity.bond.CCBondMeMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My bonds by status: 我的债权 from the Me tab, its three status tabs, a row opening the bond. */
public class MyBondsTest extends AppsTestCase {

	/**
	 * Posts a status action as the given user; the four fixed pairs come first and the pairs in
	 * more are appended after them, so more holds whole key-value pairs.
	 */
	private static void act(String userId, String token, String zqId, String mark, String... more) throws Exception {
		String[] kv = { "userId", userId, "token", token, "zqId", zqId, "markStatus", mark };
		String[] all = new String[kv.length + more.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		postOk("Debt/wishStatus", all);
	}

	/**
	 * Reads the bond's serial number from the server, which is what the list text is matched
	 * against.
	 */
	private static String sn(String zqId) {
		return server.getBond(zqId).get("zqSn").getAsString();
	}

	/** The list of the status tab ("1", "2" or "5") once it has loaded rows. */
	private static ListView tab(Activity me, String status) {
		// A one-slot array lets the lambda pass out the list it found, since a captured local
		// cannot be reassigned.
		ListView[] list = new ListView[1];
		assertTrue("tab " + status + " loaded", idleUntil(() -> {
			// Each poll rescans all fragments and skips those without a view yet, so a fragment
			// created after a tab switch is found on a later pass.
			for (Fragment f : ((FragmentActivity) me).getSupportFragmentManager().getFragments()) {
				if (f instanceof CCBondMeListViewFragment && f.getView() != null
						&& status.equals(((CCBondMeListViewFragment) f).channelArticle.getItype())) {
					list[0] = ((PullToRefreshListView) f.getView().findViewById(me.getResources()
							.getIdentifier("bondListView", "id", me.getPackageName()))).getRefreshableView();
				}
			}
			// An empty adapter keeps the wait going, so this helper only works for tabs expected
			// to have rows.
			return list[0] != null && list[0].getAdapter().getCount() > 0;
		}, 5000));
		return list[0];
	}

	@Test
	public void myBondsShowByStatusAndRowsOpenTheBond() throws Exception {
		String userId = logIn("1");
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		String ck = server.addUser(newPhone(), "123456", "2");
		server.verifyUser(ck, "催客甲", "110101199001011111");
		String ckToken = server.login(ck);
		// The bond stays as added; running is applied for and entrusted, and done also goes
		// through cuishouOk and okZq, so the three should land in tabs "1", "2" and "5"
		// respectively.
		String waiting = server.addBond(userId, "5000", "20", "张三");
		String running = server.addBond(userId, "6000", "25", "李四");
		act(ck, ckToken, running, "jiedan");
		act(userId, token, running, "tongyiWeituo", "ckUid", ck, "guoqiTime", "2030-01-01");
		String done = server.addBond(userId, "7000", "30", "王五");
		act(ck, ckToken, done, "jiedan");
		act(userId, token, done, "tongyiWeituo", "ckUid", ck, "guoqiTime", "2030-01-01");
		act(ck, ckToken, done, "cuishouOk");
		act(userId, token, done, "okZq");

		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// Tab index 3 is the Me tab; afterLayout becoming visible marks the logged-in view as
		// ready.
		assertTrue(idleUntil(() -> view(tabs, "afterLayout").getVisibility() == View.VISIBLE, 5000));
		click(tabs, "userLayout");
		Activity me = next(tabs, 3000);
		assertEquals(CCBondMeMainActivity.class, me.getClass());
		assertTrue(screenText(me).contains("我的债权"));

		String first = text(tab(me, "1"));
		assertTrue(first, first.contains(sn(waiting)) && first.contains("等待接单") && first.contains("5000"));
		assertFalse(first, first.contains(sn(running)) || first.contains(sn(done)));
		// turned (made again from saved state), the tabs still know their status
		ActivityController<? extends Activity> turned = Robolectric.buildActivity(me.getClass(), me.getIntent()).setup().recreate();
		assertTrue(text(tab(turned.get(), "1")).contains(sn(waiting)));
		click(me, "tabLayout2");
		String second = text(tab(me, "2"));
		assertTrue(second, second.contains(sn(running)) && second.contains("催收中") && second.contains("25%"));
		assertFalse(second, second.contains(sn(waiting)) || second.contains(sn(done)));
		click(me, "tabLayout3");
		ListView third = tab(me, "5");
		assertTrue(text(third), text(third).contains(sn(done)) && text(third).contains("已完成"));
		assertFalse(text(third), text(third).contains(sn(waiting)) || text(third).contains(sn(running)));

		// row 0 is the date header, row 1 the bond
		third.performItemClick(third.getChildAt(1), 1, 1);
		// The tapped row must open CCBondDetailActivity.
		Intent detail = shadowOf(me).getNextStartedActivity();
		assertEquals(CCBondDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the row's whole article under the "param" extra.
		assertEquals(done, ((AppsArticle) detail.getExtras().get("param")).getZqId());
	}
}
