/*
 * Checks that the start path shows what the test server returns. This covers the home tabs'
 * dashboard figures, tips list, banner and tiles, the base data the splash screen loads into
 * AppsApplication, and the profile fetched after login. Each test first adds or reads state on the
 * shared server from AppsTestCase. It then launches an activity and uses idleUntil to let the
 * app's asynchronous requests land before comparing views or application lists with the server's
 * JSON. The two items helpers turn JSON arrays and AppsArticle lists into the same "id name"
 * strings, so whole lists, order included, compare with one equals.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import apps.common.AppsApplication;
import apps.vo.AppsArticle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path's data: the home dashboard (Index/index), the base data (Api/defaultData, city.json), the profile (Cuicui/myCuicui). */
public class HomeDataTest extends AppsTestCase {

	@Test
	public void dashboardShowsWhatTheServerHolds() throws Exception {
		String owner = server.addUser(newPhone(), "123456", "1");
		// The bond gives the owner a debt, so debtMoney is not "0" and the later match against
		// textview3 shows a loaded figure rather than a zero.
		server.addBond(owner, "98765", "20", "王五");
		// Expected values come from the same endpoint the app calls, so nothing here is
		// hard-coded.
		JsonObject home = post("Index/index").getAsJsonObject("data");
		assertNotEquals("0", home.get("debtMoney").getAsString());

		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		TextView debtMoney = (TextView) view(tabs, "textview3");
		// Only debtMoney is polled, for up to 5000 ms, because the dashboard fills in after its
		// request; the other three figures are then compared at once without waiting again.
		assertTrue(idleUntil(() -> home.get("debtMoney").getAsString().equals(debtMoney.getText().toString()), 5000));
		assertEquals(home.get("successTimes").getAsString(), ((TextView) view(tabs, "textview1")).getText().toString());
		assertEquals(home.get("successMoney").getAsString(), ((TextView) view(tabs, "textview2")).getText().toString());
		assertEquals(home.get("cuikeTimes").getAsString(), ((TextView) view(tabs, "textview4")).getText().toString());

		// Tips: one row a guide entry; a tap opens its page.
		JsonArray guide = home.getAsJsonArray("guide");
		ListView tips = (ListView) view(tabs, "tipsListView");
		// The adapter holds exactly one row per guide entry, and each row's title view must carry
		// that entry's name.
		assertEquals(guide.size(), tips.getAdapter().getCount());
		for (int i = 0; i < guide.size(); i++) {
			View row = tips.getAdapter().getView(i, null, tips);
			assertEquals(guide.get(i).getAsJsonObject().get("name").getAsString(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		// Row 1 is tapped, so the guide needs at least two entries; the started intent must open
		// CCWebHtmlActivity with that entry's url, and its name as the title.
		tips.performItemClick(tips.getAdapter().getView(1, null, tips), 1, 1);
		Intent page = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CCWebHtmlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(guide.get(1).getAsJsonObject().get("url").getAsString(), page.getStringExtra("url"));
		assertEquals(guide.get(1).getAsJsonObject().get("name").getAsString(), page.getStringExtra("title"));

		// Banner: one page a slide; a tap opens the shown slide's page.
		JsonArray slide = home.getAsJsonArray("slide");
		ViewGroup banner = (ViewGroup) view(tabs, "advContentLayout");
		// advContentLayout holds one child per slide.
		assertEquals(slide.size(), banner.getChildCount());
		// The scroll view is tapped without scrolling, so the page opened must be slide 0's.
		tap(view(tabs, "advScrollView"));
		page = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CCWebHtmlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(slide.get(0).getAsJsonObject().get("url").getAsString(), page.getStringExtra("url"));
		assertEquals(slide.get(0).getAsJsonObject().get("title").getAsString(), page.getStringExtra("title"));

		// Tiles: the collector figure switches to the collector tab, the bond figures to the bond tab.
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// tab4 must switch to tab index 2. The host is then set back to 0 and the main looper
		// idled, so the tab2 click starts from the home tab and must land on index 1.
		click(tabs, "tab4");
		assertEquals(2, host.getCurrentTab());
		host.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(tabs, "tab2");
		assertEquals(1, host.getCurrentTab());
	}

	@Test
	public void baseDataReachesTheApplicationLists() throws Exception {
		// The launcher intent starts the splash screen, which loads the base data; a non-empty
		// report type list is taken as the sign that loading has finished.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch(AppsSplashActivity.class, intent);
		AppsApplication app = AppsApplication.getInstance(context);
		assertTrue(idleUntil(() -> app.getReportTypeList().size() > 0, 5000));

		JsonObject base = post("Api/defaultData").getAsJsonObject("data");
		assertEquals(base.get("about").getAsString(), app.getAbout());
		assertEquals(base.get("xieyi").getAsString(), app.getXieyi());
		assertEquals(base.getAsJsonObject("share").get("shareTitle").getAsString(), app.getShare().getShareTitle());
		// Each list is compared as "id name" strings in order, so a reordered or renamed entry
		// fails.
		assertEquals(items(base.getAsJsonArray("fileList")), items(app.getFileList()));
		assertEquals(items(base.getAsJsonArray("reasonList")), items(app.getReasonList()));
		assertEquals(items(base.getAsJsonArray("zqTypeList")), items(app.getZqTypeList()));
		assertEquals(items(base.getAsJsonArray("ckTypeList")), items(app.getCkTypeList()));
		assertEquals(items(base.getAsJsonArray("reportList")), items(app.getReportTypeList()));

		// Provinces and cities come from the shipped city.json, cities grouped by province.
		JsonObject city = JsonParser.parseString(readAsset("city.json")).getAsJsonObject();
		// Provinces must match city.json in file order.
		assertEquals(items(city.getAsJsonArray("provinceList")), items(app.getProvinceList()));
		List<String> cities = new ArrayList<String>();
		for (AppsArticle p : app.getProvinceList()) {
			// Cities are flattened province by province in provinceList order, so city.json's
			// cityList must be grouped the same way to compare equal.
			for (AppsArticle c : app.getCityMap().get(p.getId())) {
				cities.add(c.getId() + " " + c.getName());
			}
		}
		assertEquals(items(city.getAsJsonArray("cityList")), cities);
	}

	@Test
	public void profileReachesTheApplication() throws Exception {
		String userId = logIn("2");
		AppsApplication app = AppsApplication.getInstance(context);
		// The wait runs until getUserInfo stops giving null, that is until the profile has reached
		// the application after login.
		assertTrue(idleUntil(() -> app.getUserInfo(userId) != null, 5000));
		JsonObject held = server.getUser(userId);
		AppsArticle profile = app.getUserInfo(userId);
		assertEquals(held.get("phone").getAsString(), profile.getPhone());
		assertEquals(held.get("userName").getAsString(), profile.getUserName());
		assertEquals(held.get("userType").getAsString(), profile.getUserType());
		assertEquals(held.get("userStatus").getAsString(), profile.getUserStatus());
	}

	/** Taps a view as a finger does: down and up on one spot. */
	private static void tap(View v) {
		// Both events share one timestamp and the point (20, 20), which must fall inside the view;
		// idling the main looper afterwards lets posted click work, such as starting an activity,
		// run before the caller checks.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 20, 20, 0);
			v.dispatchTouchEvent(e);
			// Each obtained event is recycled after dispatch, returning it to MotionEvent's pool.
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Formats each element as "id name", for example {"id":"3","name":"x"} gives "3 x"; an element
	 * without id or name throws a NullPointerException.
	 */
	private static List<String> items(JsonArray list) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : list) {
			out.add(e.getAsJsonObject().get("id").getAsString() + " " + e.getAsJsonObject().get("name").getAsString());
		}
		return out;
	}

	/**
	 * Builds the same "id name" form from AppsArticle, so it compares directly with the JSON side.
	 */
	private static List<String> items(List<AppsArticle> list) {
		List<String> out = new ArrayList<String>();
		for (AppsArticle a : list) {
			out.add(a.getId() + " " + a.getName());
		}
		return out;
	}

	/**
	 * Reads the whole asset as UTF-8; try-with-resources closes the stream even if reading throws.
	 */
	private String readAsset(String name) throws Exception {
		try (InputStream in = context.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
