/*
 * Robolectric tests that drive the start path through the shared AppsTestCase helpers.
 * launchSplash starts the splash screen with the package's launch intent. skipGuide waits for the
 * guide gallery and taps the button on its third page. The tests then check where each step leads
 * and what the resulting screen shows.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TabHost;

import apps.service.AppsLocationService;

import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: splash, the guide on a first launch, the four home tabs. */
public class AppsStartTest extends AppsTestCase {

	private Activity launchSplash() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return launch(AppsSplashActivity.class, intent);
	}

	private static Activity skipGuide(Activity splash) {
		Gallery gallery = (Gallery) view(splash, "gallery");
		// Fails unless idleUntil reports, within 5000, that the gallery is visible and has an
		// adapter.
		assertTrue("guide pages shown", idleUntil(() -> gallery.getVisibility() == View.VISIBLE && gallery.getAdapter() != null, 5000));
		// Builds the third guide page straight from the adapter instead of scrolling to it.
		// goonButton is expected on that page.
		View lastPage = gallery.getAdapter().getView(2, null, gallery);
		lastPage.findViewById(splash.getResources().getIdentifier("goonButton", "id", splash.getPackageName())).performClick();
		return splash;
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheTabs() throws Exception {
		Activity tabs = next(skipGuide(launchSplash()), 3000);
		assertNotNull(tabs);
		assertEquals(CCHomeTabContainerActivity.class, tabs.getClass());
		String text = screenText(tabs);
		assertTrue(text, text.contains("首页") && text.contains("债权") && text.contains("催客"));
	}

	@Test
	public void secondLaunchGoesStraightToTheTabs() throws Exception {
		// The first launch runs inside this test so the guide is already done when the splash
		// screen starts again.
		next(skipGuide(launchSplash()), 3000).finish();
		Activity splash = launchSplash();
		Activity tabs = next(splash, 5000);
		assertNotNull(tabs);
		assertEquals(CCHomeTabContainerActivity.class, tabs.getClass());
		// Confirms the guide stayed hidden on the second launch.
		assertTrue(view(splash, "gallery").getVisibility() != View.VISIBLE);
	}

	@Test
	public void splashSchedulesTheLocationServiceToStartAgain() throws Exception {
		launchSplash();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services started at launch. The next started service read after the alarm
		// fires can then only come from the alarm.
		while (app.getNextStartedService() != null) {
		}
		// Fires the alarm's PendingIntent by hand, and idleFor gives it time to be delivered.
		alarm.operation.send();
		idleFor(100);
		assertEquals(AppsLocationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void meTabSendsAGuestToLogIn() throws Exception {
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Taps the fourth tab. The tabs were launched directly without logging in, so the user is
		// a guest.
		host.getTabWidget().getChildTabViewAt(3).performClick();
		Activity login = next(tabs, 3000);
		assertNotNull(login);
		assertEquals(CCSessionLoginActivity.class, login.getClass());
	}
}
