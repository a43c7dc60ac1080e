/*
 * Drives AppsUpdateService under Robolectric. A test launches the home tabs, takes the update
 * service's intent from the started-service queue, marks the process as cached so the app counts
 * as in the background, and runs the service itself. The tests then wait either for a local
 * notification built from a server message or for the chat badge broadcast that a poll sends. A
 * separate test checks that the alarm broadcast starts the location service. The controller is
 * kept in a field so the After method can destroy the service.
 */
package com.qualador.shell.qualador;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apps.common.AppsSessionCenter;
import apps.service.AppsLocationService;
import apps.service.AppsUpdateService;
import apps.utility.AppsLocalConfig;

import com.google.gson.JsonArray;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message poll of AppsUpdateService with its local notification, and the location alarm. */
public class MessagePollTest extends AppsTestCase {

	/**
	 * Set only by startPollingInTheBackground; it stays null in tests that never start the
	 * service, which is why the After method checks it.
	 */
	private ServiceController<AppsUpdateService> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void aNewMessageIsConfirmedAndNotified() throws Exception {
		String creditor = logIn("1");
		String zqId = server.addBond(creditor, "30000", "15", "某公司");
		String ckUid = server.addUser(newPhone(), "123456", "2");
		server.verifyUser(ckUid, "王催客", "110101199001015678");
		// A verified collector applying for the bond (jiedan) leaves the creditor a message for
		// the poll to find.
		postOk("Debt/wishStatus", "userId", ckUid, "token", server.login(ckUid), "zqId", zqId, "markStatus", "jiedan");

		startPollingInTheBackground();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polling is asynchronous, so the wait allows up to 10000 ms for the first notification.
		assertTrue(idleUntil(() -> shadowOf(notifications).size() > 0, 10000));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("催客王催客申请接单", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CCHomeTabContainerActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromMsgMessageActive", false));
		// After notifying, the server's poll list is empty, so the delivered message is no longer
		// reported as new.
		assertEquals(0, newMessages().size());
	}

	@Test
	public void aPollWithNoNewMessageNotifiesNothing() throws Exception {
		logIn("2");
		startPollingInTheBackground();
		// With nothing new, the badge broadcast is the only sign that a poll finished; the extra
		// 300 ms gives a late notification time to appear before the count is checked.
		assertTrue(idleUntil(() -> shadowOf((Application) context).getBroadcastIntents().stream()
				.anyMatch(i -> "RECEIVE_RELOAD_CHAT_BADGE_NOTIFICATION".equals(i.getAction())), 10000));
		idleFor(300);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theAlarmStartsTheLocationService() {
		// setPackage makes the broadcast explicit to this app, so the app's own receiver gets it.
		context.sendBroadcast(new Intent("cuicui.alarm.action").setPackage(context.getPackageName()));
		idleFor(100);
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertNotNull(started);
		assertEquals(AppsLocationService.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Opens the home tabs, which start the update service, runs that service, and puts the app in
	 * the background, where the service polls.
	 */
	private void startPollingInTheBackground() {
		// Do-not-disturb (on unless turned off) skips polls at night; off, the test runs at any hour.
		AppsLocalConfig.saveConfig(context, "DisturbIsOn", false, AppsLocalConfig.TYPE_BOOLEAN);
		launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		Intent started;
		// The home tabs may start several services, so the queue is drained until the update
		// service's intent appears; running out first fails the assertion.
		do {
			started = shadowOf((Application) context).getNextStartedService();
			assertNotNull("update service started", started);
		} while (!AppsUpdateService.class.getName().equals(started.getComponent().getClassName()));
		// The activity manager is given one process record for this package with
		// IMPORTANCE_CACHED, so a foreground check sees the app as in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The service is built from the very intent the app sent, so its extras match;
		// startCommand(0, 1) passes no flags and start id 1.
		service = Robolectric.buildService(AppsUpdateService.class, started).create().startCommand(0, 1);
	}

	/** What the server's msgsent poll now holds for the logged-in member. */
	private JsonArray newMessages() throws Exception {
		// The member id and key come from the session that logIn stored.
		return postOk("msgsent", "userId", AppsSessionCenter.getCurrentMemberId(context), "user_id_key",
				AppsSessionCenter.getCurrentMemberIdKey(context)).getAsJsonArray("list");
	}
}
