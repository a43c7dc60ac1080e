package com.qualador.shell.qualador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.utility.AppsLocalConfig;

import backend.CCBackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
		AppsLocalConfig.saveConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "127.0.0.1:" + server.getPort(), AppsLocalConfig.TYPE_STRING, true);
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
		logInAs(phone);
		return userId;
	}

	/** Logs in through the login screen as the member registered with the phone and password 123456. */
	protected void logInAs(String phone) throws Exception {
		Activity login = launch(CCSessionLoginActivity.class, new Intent(context, CCSessionLoginActivity.class));
		((EditText) view(login, "phoneEditText")).setText(phone);
		((EditText) view(login, "passwordEditText")).setText("123456");
		click(login, "loginButton");
		if (!idleUntil(login::isFinishing, 10000) || !AppsSessionCenter.isLogin(context)) {
			throw new AssertionError("login failed: " + screenText(login));
		}
		assertEquals(server.findUserId(phone), AppsSessionCenter.getCurrentMemberId(context));
	}

	/** Posts an action to the backend as the app does, for state a test needs or what only the server can tell. */
	public static JsonObject post(String action, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder("app=android");
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api.php/" + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Posts the action and asserts that the server took it (error 0). */
	public static JsonObject postOk(String action, String... keyValues) throws Exception {
		JsonObject answer = post(action, keyValues);
		assertEquals(action + " " + answer, 0, answer.get("error").getAsInt());
		return answer;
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

	/** The visible text under a view, a line for each text. */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	/** The newest toast's text, "" if none (AppsToast shows its text in a custom view). */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		TextView text = toast.getView() == null ? null : find(toast.getView(), TextView.class);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	/** Hands the finished child's result to the activity that started it, through that one's onActivityResult. */
	public static void deliverResult(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idleFor(100);
	}

	/** The list with the id, inside its pull-to-refresh frame if it has one. */
	public static ListView list(Activity activity, String idName) {
		View list = view(activity, idName);
		return list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
	}

	/**
	 * Drags the pull-to-refresh list with the id down (1) or up (-1) by more than the pull
	 * distance and lets go; before a pull up the list is scrolled to its end.
	 */
	public static void pull(Activity activity, String idName, int direction) {
		PullToRefreshListView list = (PullToRefreshListView) view(activity, idName);
		if (direction < 0) {
			list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
			idleFor(100);
		}
		float x = list.getWidth() / 2f;
		float from = list.getHeight() / 2f;
		float to = from + direction * 200 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** The content of the newest popup window, which is showing. */
	public static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** Taps the view showing the text in the newest window that shows it (a dialog, a popup menu). */
	public static void clickText(String text) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (findText(roots.get(i), text) != null) {
				clickText(roots.get(i), text);
				return;
			}
		}
		throw new AssertionError("no window shows " + text);
	}

	/** Taps the nearest clickable view around the text under the root (a list row through its list). */
	public static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no " + text, v);
		while (v != null && !v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertNotNull("nothing to tap around " + text, v);
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		idleFor(100);
	}

	/** The first text view under the root that shows the text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the class under the root, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
