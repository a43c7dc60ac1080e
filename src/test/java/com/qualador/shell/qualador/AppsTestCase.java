package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.constants.AppsConfig;
import apps.utility.AppsLocalConfig;

import backend.CCBackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own screens under Robolectric against the backend replacement, started once per
 * JVM on a free loopback port; the app's server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppsTestCase {

	protected static CCBackendServer server;

	protected Context context;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = CCBackendServer.start(0);
		}
		context = RuntimeEnvironment.getApplication();
		AppsLocalConfig.saveConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "127.0.0.1:" + server.getPort(), 5, true);
	}

	/** Runs the main looper, letting worker threads (requests, timers) answer, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void idleFor(long millis) {
		idleUntil(() -> false, millis);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity to start another one, then starts that one as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from, long millis) throws Exception {
		Intent[] started = new Intent[1];
		if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis)) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return launch(cls, started[0]);
	}

	public static View view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	public static void click(Activity activity, String idName) {
		view(activity, idName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible text of a window, the newest dialog's text after it. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collectText(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence s = ((TextView) view).getText();
			if (s != null && s.length() > 0) {
				text.append(s).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
