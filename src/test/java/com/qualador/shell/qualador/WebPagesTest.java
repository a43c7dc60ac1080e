/*
 * Checks that each web screen loads its page from the test server. A test logs in, opens a screen,
 * reads the URL its WebView last loaded, then fetches that page itself over HTTP and checks its
 * content. fetch does the GET or form POST; loadedPage first checks the loaded URL's path, then
 * fetches that path with the form body the caller gives, since the page content depends on the
 * posted userId and token. The feedback test also calls the page's JavaScript bridge to show that
 * it closes the screen.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import apps.common.AppsSessionCenter;

import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.cash.CCCashProtocolActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;
import com.qualador.shell.qualador.activity.news.CCFreeBackHtmlActivity;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;
import com.qualador.shell.qualador.activity.session.CCSessionSettingActivity;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages: about and agreement (addresses from Api/defaultData), help and feedback, the
 * pledge explanation and protocol, each loaded in the screen's WebView from the backend replacement.
 */
public class WebPagesTest extends AppsTestCase {

	private static WebView webView(Activity activity) {
		return (WebView) view(activity, "detail_content_web_view");
	}

	/** GETs, or POSTs the form body when one is given, a page of this server. */
	private static String fetch(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send a POST once getOutputStream is called, so a
		// body turns the default GET into a POST.
		if (body != null) {
			c.setDoOutput(true);
			// The stream must be closed before the response code is read, so that the whole body
			// has been sent.
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The URL is the assertion message, so a failure names the page; any code other than 200
		// stops the test here.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The page a screen's WebView loaded, fetched from this server by its path. The literal page
	 * hosts of the help and pledge screens are routed to this server by the server setting
	 * (AppsHttpRequest.filterHost), so only the path is required here.
	 */
	private static String loadedPage(Activity activity, String path, String body) throws Exception {
		String url = shadowOf(webView(activity)).getLastLoadedUrl();
		assertNotNull(url);
		// getPath leaves out the query string, so a page loaded with parameters still matches its
		// path.
		assertEquals(url, path, new URL(url).getPath());
		return fetch(server.getBaseUrl() + path, body);
	}

	@Test
	public void aboutAgreementAndFeedbackComeFromThisServer() throws Exception {
		String userId = logIn("1");
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		assertTrue(idleUntil(() -> view(tabs, "afterLayout").getVisibility() == View.VISIBLE, 5000));
		click(tabs, "menuLayout5");
		Activity settings = next(tabs, 3000);
		assertEquals(CCSessionSettingActivity.class, settings.getClass());

		// Each pair is a menu id and the title that both the screen text and the page's h2 heading
		// must contain.
		String[][] pages = { { "menuLayout3", "关于我们" }, { "menuLayout4", "用户协议" } };
		for (String[] page : pages) {
			click(settings, page[0]);
			Activity web = next(settings, 3000);
			assertEquals(CCWebHtmlActivity.class, web.getClass());
			assertTrue(screenText(web).contains(page[1]));
			String url = shadowOf(webView(web)).getLastLoadedUrl();
			// Api/defaultData builds these two addresses as base URL plus /api.php/Article/about
			// and /api.php/Article/agreement.
			assertTrue(url, url.startsWith(server.getBaseUrl() + "/api.php/"));
			assertTrue(fetch(url, null).contains("<h2>" + page[1] + "</h2>"));
		}

		click(tabs, "menuLayout7");
		Activity feedback = next(tabs, 3000);
		assertEquals(CCFreeBackHtmlActivity.class, feedback.getClass());
		// The token the app stores for the logged-in member; the feedback page's form body must
		// carry it along with the userId.
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		String html = loadedPage(feedback, "/api.php/Help/index", "userId=" + userId + "&token=" + token);
		assertTrue(html, html.contains("帮助与反馈") && html.contains("value=\"" + userId + "\""));
		// the page's 返回 button calls window.daidai.appUser(), which leaves the screen
		Object daidai = shadowOf(webView(feedback)).getJavascriptInterface("daidai");
		Method appUser = daidai.getClass().getMethod("appUser");
		// setAccessible lets the reflective call go through when the object's class is not public,
		// as with an inner class.
		appUser.setAccessible(true);
		appUser.invoke(daidai);
		// Lets the screen act on the call before isFinishing is checked.
		idleFor(100);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void thePledgeExplanationAndProtocolComeFromThisServer() throws Exception {
		String userId = logIn("1");
		// A second member, of user type 2 and verified, plus a bond of the logged-in member,
		// supply both extras the collector screen reads.
		String ckUid = server.addUser(newPhone(), "123456", "2");
		server.verifyUser(ckUid, "催客甲", "110101199001011111");
		String zqId = server.addBond(userId, "5000", "20", "张三");
		Intent intent = new Intent(context, CCMemberDetailActivity.class);
		intent.putExtra("ckUid", ckUid);
		intent.putExtra("zqId", zqId);
		Activity collector = launch(CCMemberDetailActivity.class, intent);
		// questionLayout opens the pledge explanation page in a CCWebHtmlActivity.
		view(collector, "questionLayout").performClick();
		Activity web = next(collector, 3000);
		assertEquals(CCWebHtmlActivity.class, web.getClass());
		assertTrue(loadedPage(web, "/api.php/Article/whatPledge", null).contains("什么是保证金"));

		intent = new Intent(context, CCCashProtocolActivity.class);
		intent.putExtra("zqId", zqId);
		// On this screen the collector's extra is named ckId, not ckUid as on the member detail
		// screen.
		intent.putExtra("ckId", ckUid);
		Activity protocol = launch(CCCashProtocolActivity.class, intent);
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		String html = loadedPage(protocol, "/api.php/Article/pledgeProtocol",
				"userId=" + userId + "&token=" + token + "&zqId=" + zqId + "&ckUid=" + ckUid);
		// The bond number is read from the server's own record, so the page is checked against the
		// same bond.
		String sn = server.getBond(zqId).get("zqSn").getAsString();
		assertTrue(html, html.contains("保证金协议") && html.contains(sn) && html.contains("催客甲"));
	}
}
