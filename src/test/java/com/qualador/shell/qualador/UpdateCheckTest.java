/*
 * Drives the update prompt of the tab container and the settings screen against the test server.
 * Each test sets the version the server reports, launches a screen, waits for the update dialog
 * and checks its buttons, whether it can be cancelled, and the download intent its update button
 * starts. The @After method sets the server back to 1.0, not forced, which is the app's own
 * version, so no later test starts with an update pending.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import apps.views.CustomDialog;

import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.session.CCSessionSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (Api/version) from the tab container and from the settings screen; the app is at 1.0. */
public class UpdateCheckTest extends AppsTestCase {

	@After
	public void sameVersionAgain() {
		server.setAppVersion("1.0", false);
	}

	@Test
	public void tabsOfferANewerVersionForDownload() throws Exception {
		// 1.1 against the app's 1.0 compares as older in the backend's Api/version, segment by
		// segment (1 = 1, then 0 < 1), so its answer carries a download address.
		server.setAppVersion("1.1", false);
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		CustomDialog dialog = updateDialog();
		assertTrue(shadowOf(dialog).isCancelable());
		assertNotNull(button(dialog, "回头再说"));
		button(dialog, "更新版本").performClick();
		Intent download = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// This is the address Api/version puts in download when the app's version is older: base
		// URL plus /api.php/Api/download.
		assertEquals(server.getBaseUrl() + "/api.php/Api/download", download.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aForcedUpdateCannotBePutOff() throws Exception {
		// With forced on, Api/version answers forced "1" and fVersion 2.0.
		server.setAppVersion("2.0", true);
		launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		CustomDialog dialog = updateDialog();
		// Its only button opens the download and then leaves the app (not pressed: that ends the process).
		assertFalse(shadowOf(dialog).isCancelable());
		assertNotNull(button(dialog, "更新版本"));
		assertNull(button(dialog, "回头再说"));
	}

	@Test
	public void settingsSayNothingOnTheSameVersionAndOfferANewerOne() throws Exception {
		Activity settings = launch(CCSessionSettingActivity.class, new Intent(context, CCSessionSettingActivity.class));
		TextView label = (TextView) view(settings, "versionTextView");
		click(settings, "menuLayout2");
		Dialog loading = ShadowDialog.getLatestDialog();
		// The first check runs against the same version, so only the loading dialog appears.
		assertTrue(idleUntil(() -> !loading.isShowing(), 5000));
		// After the loading dialog closes, no newer dialog has taken its place, which is how the
		// test sees that no update was offered.
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertEquals("V1.0", label.getText().toString());

		server.setAppVersion("1.1", false);
		click(settings, "menuLayout2");
		CustomDialog dialog = updateDialog();
		// From settings, the dialog's second button is 取消 rather than the tabs' 回头再说.
		assertNotNull(button(dialog, "取消"));
		assertEquals("检测到最新版本: V1.1", label.getText().toString());
		button(dialog, "更新版本").performClick();
		assertEquals(server.getBaseUrl() + "/api.php/Api/download", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	/** Waits for the update dialog to show. */
	private static CustomDialog updateDialog() {
		// Both checks are needed: the loading dialog, or one left from an earlier step, can be the
		// latest dialog while the check is still running.
		assertTrue("update offered", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		// The prompt text tells the update dialog apart from any other CustomDialog.
		assertNotNull(findText(dialog.getWindow().getDecorView(), "检测到新版本，是否更新?"));
		return dialog;
	}

	private static Button button(Dialog dialog, String text) {
		// The forced test's assertNull relies on this giving null when no view in the dialog shows
		// the text.
		return (Button) findText(dialog.getWindow().getDecorView(), text);
	}
}
