package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.utility.AppsLocalConfig;

import backend.CCBackendServer;

import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own screens under Robolectric against the backend replacement, started once per
 * JVM on a free loopback port; the app's server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppsTestCase {

	protected static CCBackendServer server;

	private static final AtomicInteger phones = new AtomicInteger();

	protected Context context;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = CCBackendServer.start(0);
		}
		context = RuntimeEnvironment.getApplication();
		// each test is a new process: AppsApplication's singleton and its lists start empty
		Field instance = AppsApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppsLocalConfig.saveConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "127.0.0.1:" + server.getPort(), 5, true);
	}

	/** A phone number no other test has used in this JVM. */
	public static String newPhone() {
		return String.valueOf(13800000000L + phones.incrementAndGet());
	}

	/**
	 * Adds a member of the given type ("1" creditor, "2" collector) with verified real-name data to
	 * the server and logs in as that member through the login screen; returns the member id.
	 */
	protected String logIn(String userType) throws Exception {
		String phone = newPhone();
		String userId = server.addUser(phone, "123456", userType);
		server.verifyUser(userId, "测试" + userType, "110101199001011234");
		Activity login = launch(CCSessionLoginActivity.class, new Intent(context, CCSessionLoginActivity.class));
		((EditText) view(login, "phoneEditText")).setText(phone);
		((EditText) view(login, "passwordEditText")).setText("123456");
		click(login, "loginButton");
		if (!idleUntil(login::isFinishing, 10000) || !AppsSessionCenter.isLogin(context)) {
			throw new AssertionError("login failed: " + screenText(login));
		}
		return userId;
	}

	/**
	 * Runs the main looper, its clock moving with real time so that delayed tasks come due, and
	 * lets worker threads (requests, timers) answer, until the condition holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
