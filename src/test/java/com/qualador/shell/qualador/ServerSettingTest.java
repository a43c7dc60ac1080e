/*
 * Checks that the help page's web view loads from the host the local config's TEST_IP_KEY names:
 * first the test server's base URL, then, once the key is overwritten with an empty value, the
 * app's fixed host.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import apps.constants.AppsConfig;
import apps.utility.AppsLocalConfig;

import com.qualador.shell.qualador.activity.news.CCFreeBackHtmlActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The local config's AppsConfig.TEST_IP_KEY points the web page hosts at this machine; unset, the given host stays. */
public class ServerSettingTest extends AppsTestCase {

	@Test
	public void webPagesFollowTheServerSetting() throws Exception {
		assertEquals(server.getBaseUrl() + "/api.php/Help/index", helpPage());
		AppsLocalConfig.saveConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "", AppsLocalConfig.TYPE_STRING, true);
		assertEquals("https://www.service.example/api.php/Help/index", helpPage());
	}

	private String helpPage() {
		// Launches a new help screen each time and reports the last URL its web view was asked to
		// load.
		Activity help = launch(CCFreeBackHtmlActivity.class, new Intent(context, CCFreeBackHtmlActivity.class));
		return shadowOf((WebView) view(help, "detail_content_web_view")).getLastLoadedUrl();
	}
}
