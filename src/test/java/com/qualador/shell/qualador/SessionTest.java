/*
 * Drives the account screens end to end against the test server inherited from AppsTestCase. Each
 * test creates users on that server, fills fields found by resource id name, clicks, and then
 * polls with idleUntil for the asynchronous reply. It then checks both the server's stored record
 * and the local side: AppsSessionCenter, the chat client, broadcasts and the views. Screens opened
 * for a result are reached with next and unwound with deliverResult, so a flow across several
 * screens must be stepped through in the order the app opened them. The private helpers at the end
 * bundle the repeated form filling, the licence upload and the region wheel.
 */
package com.qualador.shell.qualador;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.filter.AppsAddPhotosActivity;
import apps.filter.AppsCityWheelActivity;
import apps.utility.AppsLocalConfig;
import apps.views.AppsWheelView;
import apps.vo.AppsArticle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.qualador.shell.qualador.activity.bond.CCBondCreateActivity;
import com.qualador.shell.qualador.activity.bond.CCBondMeMainActivity;
import com.qualador.shell.qualador.activity.cash.CCCashMeListViewActivity;
import com.qualador.shell.qualador.activity.chat.CCConversationListFragmentActivity;
import com.qualador.shell.qualador.activity.im.hyphenate.DemoHelper;
import com.qualador.shell.qualador.activity.information.CCInformationHistoryActivity;
import com.qualador.shell.qualador.activity.member.CCMemberListViewActivity;
import com.qualador.shell.qualador.activity.news.CCFreeBackHtmlActivity;
import com.qualador.shell.qualador.activity.session.CCSessionForgetPasswordActivity;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMeFragment;
import com.qualador.shell.qualador.activity.session.CCSessionMemberDataActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMemberEditActivity;
import com.qualador.shell.qualador.activity.session.CCSessionRegisterStep1Activity;
import com.qualador.shell.qualador.activity.session.CCSessionRegisterStep2Activity;
import com.qualador.shell.qualador.activity.session.CCSessionSettingActivity;
import com.qualador.shell.qualador.activity.session.CCSessionUpdatPasswordActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: log in, register, reset and change the password, log out, real-name verification, the 我的 tab. */
public class SessionTest extends AppsTestCase {

	@Test
	public void logInStoresTheSessionAndLogsIntoChat() throws Exception {
		String phone = newPhone();
		String userId = server.addUser(phone, "abc123", "2");
		Activity login = typeLogIn(phone, "abc123");
		// screenText is the failure message, so a login that never finishes reports what the
		// screen was showing.
		assertTrue(screenText(login), idleUntil(login::isFinishing, 5000));
		assertTrue(AppsSessionCenter.isLogin(context));
		assertEquals(userId, AppsSessionCenter.getCurrentMemberId(context));
		assertEquals("2", AppsSessionCenter.getCurrentMemberType(context));
		// The profile arrives after the login screen has closed, so it is polled rather than read
		// at once.
		assertTrue(idleUntil(() -> AppsApplication.getInstance(context).getUserInfo(userId) != null, 5000));
		assertEquals(phone, AppsApplication.getInstance(context).getUserInfo(userId).getPhone());
		assertTrue(broadcast("RECEIVE_LOGIN_NOTIFICATION"));
		assertEquals(userId, EMClient.getInstance().getCurrentUser());
		assertEquals(userId, DemoHelper.getInstance().getCurrentUserName());
		// The push registration id held by the client must have reached the server as this user's
		// mobile id during login.
		assertEquals(JPushInterface.getRegistrationID(context), server.getMobileId(userId));
	}

	@Test
	public void wrongPasswordIsRefusedAtLogInAndPasswordChange() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "abc123", "1");
		Activity login = typeLogIn(phone, "abc124");
		// The toast carries the refusal for a wrong phone or password; the screen must stay open
		// and no session may be stored.
		assertTrue(idleUntil(() -> "手机号或密码错误".equals(toastText()), 5000));
		assertFalse(login.isFinishing());
		assertFalse(AppsSessionCenter.isLogin(context));

		// A second, separate account is signed in here; the last check of this test confirms its
		// password 123456 survives the refused change.
		String userId = logIn("1");
		String own = server.getUser(userId).get("phone").getAsString();
		Activity update = launch(CCSessionUpdatPasswordActivity.class, new Intent(context, CCSessionUpdatPasswordActivity.class));
		typePasswords(update, "654321", "abcdef");
		// 654321 is not the account's password, so the change is refused with the
		// old-password-wrong toast and the screen stays open.
		assertTrue(idleUntil(() -> "原密码错误".equals(toastText()), 5000));
		assertFalse(update.isFinishing());
		assertTrue(server.checkPassword(own, "123456"));
	}

	@Test
	public void emptyFieldIsCaughtBeforeAnyRequest() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "abc123", "1");
		Activity login = typeLogIn(phone, "");
		// Only a short fixed wait is used because the empty field must be caught on the device,
		// before any reply could arrive.
		idleFor(300);
		assertEquals("请输入密码", toastText());
		assertFalse(login.isFinishing());
		assertFalse(AppsSessionCenter.isLogin(context));

		String other = newPhone();
		Activity step2 = step2("1");
		((EditText) view(step2, "phoneEditText")).setText(other);
		((EditText) view(step2, "passwordEditText")).setText("abc123");
		click(step2, "registerButton");
		idleFor(300);
		assertEquals("请输入验证码", toastText());
		// No code was typed, so the register request must not have gone out and the phone stays
		// unknown to the server.
		assertNull(server.findUserId(other));
	}

	@Test
	public void registerWithTheSmsCodeLogsInAndOpensTheProfileForm() throws Exception {
		// The tabs are built with a controller kept in tabsShown so they can later be paused and
		// resumed like a real return to the front.
		ActivityController<CCHomeTabContainerActivity> tabsShown = Robolectric.buildActivity(CCHomeTabContainerActivity.class,
				new Intent(context, CCHomeTabContainerActivity.class)).setup();
		Activity tabs = tabsShown.get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Tab 3 is the 我的 tab; tapping it while logged out opens the login screen that next picks
		// up.
		host.getTabWidget().getChildTabViewAt(3).performClick();
		Activity login = next(tabs, 3000);
		click(login, "registerButton");
		Activity step1 = next(login, 3000);
		// cuikeLayout picks the 催客 type, which the server later records as userType 2.
		click(step1, "cuikeLayout");
		Activity step2 = next(step1, 3000);
		assertTrue(screenText(step2).contains("你将注册的是催客"));

		String phone = newPhone();
		((EditText) view(step2, "phoneEditText")).setText(phone);
		click(step2, "codeButton");
		// The code is only issued once the SMS request succeeds, so 发送成功 is awaited before the
		// code is read from the server.
		assertTrue(idleUntil(() -> screenText(step2).contains("发送成功"), 5000));
		((EditText) view(step2, "codeEditText")).setText(server.getSmsCode(phone));
		((EditText) view(step2, "passwordEditText")).setText("abc123");
		click(step2, "registerButton");

		// Registering logs the user in and opens the profile form; screenText(step2) explains a
		// failure if none appears.
		Activity edit = next(step2, 5000);
		assertNotNull(screenText(step2), edit);
		assertEquals(CCSessionMemberEditActivity.class, edit.getClass());
		assertTrue(screenText(edit).contains("完善信息"));
		// Results are handed back step2 to step1 to login, the reverse of the opening order; login
		// finishing shows the whole chain closed.
		deliverResult(step2, step1);
		deliverResult(step1, login);
		assertTrue(login.isFinishing());

		String userId = server.findUserId(phone);
		assertNotNull(userId);
		assertTrue(server.checkPassword(phone, "abc123"));
		assertEquals("2", server.getUser(userId).get("userType").getAsString());
		assertEquals(userId, AppsSessionCenter.getCurrentMemberId(context));
		assertTrue(AppsSessionCenter.isLogin(context));
		assertEquals(userId, EMClient.getInstance().getCurrentUser());
		// The 我的 tab is still the selected one after the whole flow.
		assertEquals(3, host.getCurrentTab());
		// leaving the profile form brings the tabs back to the front
		edit.finish();
		// Pausing and resuming the tabs refreshes the 我的 tab, which then shows the phone as the
		// name and the 催客 heading 我的接单.
		tabsShown.pause().resume();
		assertTrue(idleUntil(() -> phone.equals(((TextView) view(tabs, "userNameTextView")).getText().toString()), 5000));
		assertEquals("我的接单", ((TextView) view(tabs, "afterTextView")).getText().toString());
	}

	@Test
	public void alreadyRegisteredPhoneGoesBackToLogIn() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "abc123", "1");
		Activity login = launch(CCSessionLoginActivity.class, new Intent(context, CCSessionLoginActivity.class));
		click(login, "registerButton");
		Activity step1 = next(login, 3000);
		click(step1, "zaiquanLayout");
		Activity step2 = next(step1, 3000);
		((EditText) view(step2, "phoneEditText")).setText(phone);
		// Asking for a code for a phone already on the server makes step 2 close itself without
		// any SMS code being issued.
		click(step2, "codeButton");
		assertTrue(idleUntil(step2::isFinishing, 5000));
		assertNull(server.getSmsCode(phone));
		// Passing the results back must leave login open with the phone filled in, ready to sign
		// in.
		deliverResult(step2, step1);
		deliverResult(step1, login);
		assertFalse(login.isFinishing());
		assertEquals(phone, ((EditText) view(login, "phoneEditText")).getText().toString());
		assertFalse(AppsSessionCenter.isLogin(context));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndRealName() throws Exception {
		String phone = newPhone();
		String userId = server.addUser(phone, "abc123", "1");
		// The reset checks the real name and ID number against what the server holds, so they are
		// stored here and typed again below.
		server.verifyUser(userId, "张三", "110101199001011234");
		Activity login = launch(CCSessionLoginActivity.class, new Intent(context, CCSessionLoginActivity.class));
		click(login, "forgetButton");
		Activity forget = next(login, 3000);
		assertEquals(CCSessionForgetPasswordActivity.class, forget.getClass());
		((EditText) view(forget, "phoneEditText")).setText(phone);
		click(forget, "codeButton");
		assertTrue(idleUntil(() -> server.getSmsCode(phone) != null && screenText(forget).contains("验证码已发送"), 5000));
		// The code notice is a dialog, closed here as a user would before filling in the rest.
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) view(forget, "codeEditText")).setText(server.getSmsCode(phone));
		((EditText) view(forget, "trueNameEditText")).setText("张三");
		((EditText) view(forget, "idCardEditText")).setText("110101199001011234");
		click(forget, "forgetButton");
		assertTrue(idleUntil(() -> screenText(forget).contains("密码已重置为"), 5000));
		// The new password appears only in the dialog text, as six digits after 密码已重置为; for
		// example 密码已重置为482913 yields 482913, which must now be the password while abc123 no
		// longer is.
		Matcher m = Pattern.compile("密码已重置为(\\d{6})").matcher(screenText(forget));
		assertTrue(m.find());
		assertTrue(server.checkPassword(phone, m.group(1)));
		assertFalse(server.checkPassword(phone, "abc123"));
		// Confirming the result dialog closes the forget-password screen.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(forget.isFinishing());
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		String userId = logIn("1");
		String phone = server.getUser(userId).get("phone").getAsString();
		Activity setting = launch(CCSessionSettingActivity.class, new Intent(context, CCSessionSettingActivity.class));
		click(setting, "menuLayout1");
		Activity update = next(setting, 3000);
		assertEquals(CCSessionUpdatPasswordActivity.class, update.getClass());
		// 123456 is the current password of the account logIn signed in, as the final checks show.
		typePasswords(update, "123456", "abcdef");
		assertTrue(idleUntil(update::isFinishing, 5000));
		assertEquals("修改成功", toastText());
		assertTrue(server.checkPassword(phone, "abcdef"));
		assertFalse(server.checkPassword(phone, "123456"));
	}

	@Test
	public void logOutEndsTheSessionAndTheTabsShowTheGuestView() throws Exception {
		String userId = logIn("1");
		// The token is saved before logout so that, afterwards, it can be sent to the server to
		// show it is no longer accepted.
		String token = AppsSessionCenter.getCurrentMemberIdKey(context);
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// afterLayout is the logged-in view of the 我的 tab; it only appears once the profile has
		// loaded.
		assertTrue(idleUntil(() -> view(tabs, "afterLayout").getVisibility() == View.VISIBLE, 5000));
		click(tabs, "menuLayout5");
		Activity setting = next(tabs, 3000);
		click(setting, "exitLayout");
		assertTrue(idleUntil(setting::isFinishing, 5000));

		assertFalse(AppsSessionCenter.isLogin(context));
		assertEquals("", AppsSessionCenter.getCurrentMemberId(context));
		assertTrue(broadcast("RECEIVE_LOGOUT_NOTIFICATION"));
		assertNull(EMClient.getInstance().getCurrentUser());
		assertNull(DemoHelper.getInstance().getCurrentUserName());
		// The old id and token on an authenticated request must now come back with error 10001.
		assertEquals(10001, post("Cuicui/myCuicui", "userId", userId, "token", token).get("error").getAsInt());
		// The open tab must switch to its logged-out beforeLayout by itself, without being
		// reopened.
		assertTrue(idleUntil(() -> view(tabs, "beforeLayout").getVisibility() == View.VISIBLE, 3000));
		assertEquals(View.GONE, view(tabs, "afterLayout").getVisibility());
	}

	@Test
	public void realNameVerificationUploadsTheLicenceAndSubmits() throws Exception {
		String phone = newPhone();
		String userId = server.addUser(phone, "abc123", "1");
		Activity login = typeLogIn(phone, "abc123");
		assertTrue(idleUntil(() -> login.isFinishing() && AppsApplication.getInstance(context).getUserInfo(userId) != null, 5000));
		Activity setting = launch(CCSessionSettingActivity.class, new Intent(context, CCSessionSettingActivity.class));
		click(setting, "menuLayout5");
		Activity edit = next(setting, 3000);
		assertEquals(CCSessionMemberEditActivity.class, edit.getClass());

		// typeTab2 switches the form to the company version, which the server records with type 2.
		click(edit, "typeTab2");
		((EditText) view(edit, "companyNameEditText")).setText("某某商贸有限公司");
		((EditText) view(edit, "companyIdEditText")).setText("91110000123456789X");
		((EditText) view(edit, "nameEditTextView")).setText("李四");
		((EditText) view(edit, "cardNoEditText")).setText("110101199001015678");
		((EditText) view(edit, "phoneEditTextView")).setText("01088886666");

		uploadLicence(edit);
		// going to the 个人 tab and back keeps what was typed and uploaded
		click(edit, "typeTab1");
		click(edit, "typeTab2");

		// Without a region the submit is refused on the device with 请选着地区, so only a short wait is
		// used.
		click(edit, "submitButton");
		idleFor(300);
		assertEquals("请选着地区", toastText());

		// The returned province id is what the server must store for this user.
		String province = pickFirstRegion(edit);
		click(edit, "submitButton");
		assertTrue(idleUntil(edit::isFinishing, 5000));
		assertEquals("实名登记成功,等待审核", toastText());

		// The server record must hold every typed field, a non-empty uploaded licence and
		// userStatus 3, and the cached profile must later show status 3 too.
		JsonObject user = server.getUser(userId);
		assertEquals("3", user.get("userStatus").getAsString());
		assertEquals("2", user.get("type").getAsString());
		assertEquals("某某商贸有限公司", user.get("userName").getAsString());
		assertEquals("李四", user.get("companyUsername").getAsString());
		assertEquals("110101199001015678", user.get("cardId").getAsString());
		assertEquals(province, user.get("province").getAsString());
		assertTrue(server.getUpload(user.get("companyImg").getAsString()).length > 0);
		assertTrue(idleUntil(() -> "3".equals(AppsApplication.getInstance(context).getUserInfo(userId).getUserStatus()), 5000));
	}

	@Test
	public void verifiedDataIsShownFromTheSettings() throws Exception {
		logIn("2");
		Activity setting = launch(CCSessionSettingActivity.class, new Intent(context, CCSessionSettingActivity.class));
		click(setting, "menuLayout5");
		Activity data = next(setting, 3000);
		assertEquals(CCSessionMemberDataActivity.class, data.getClass());
		// The account logIn("2") signs in is named 测试2, which the data screen shows once loaded.
		assertTrue(idleUntil(() -> screenText(data).contains("测试2"), 5000));
	}

	@Test
	public void meTabShowsTheMemberAndItsRowsOpenTheirScreens() throws Exception {
		logIn("1");
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(idleUntil(() -> "测试1".equals(((TextView) view(tabs, "userNameTextView")).getText().toString()), 5000));
		// A type 1 account gets the heading 我的债权, where the type 2 account in the register test
		// got 我的接单.
		assertEquals("我的债权", ((TextView) view(tabs, "afterTextView")).getText().toString());
		// Each row must start its own screen; assertOpens takes the next started intent, so rows
		// are checked one at a time.
		assertOpens(tabs, "userLayout", CCBondMeMainActivity.class);
		assertOpens(tabs, "createLayout", CCBondCreateActivity.class);
		assertOpens(tabs, "menuLayout8", CCCashMeListViewActivity.class);
		assertOpens(tabs, "menuLayout3", CCInformationHistoryActivity.class);
		assertOpens(tabs, "menuLayout6", CCMemberListViewActivity.class);
		assertOpens(tabs, "menuLayout9", CCShareMenuActivity.class);
		assertOpens(tabs, "menuLayout7", CCFreeBackHtmlActivity.class);
		assertOpens(tabs, "menuLayout5", CCSessionSettingActivity.class);
		assertOpens(tabs, "chat_layout", CCConversationListFragmentActivity.class);
		click(tabs, "menuLayout4");
		// menuLayout4 starts a dial intent rather than an app screen.
		assertEquals(Intent.ACTION_DIAL, shadowOf(tabs).getNextStartedActivity().getAction());
	}

	@Test
	public void meTabWithoutTheProfileWaitsForItAndComesBackWithOneReceiver() throws Exception {
		logIn("1");
		// the app starts again, its session kept, with the network down: the profile cannot come
		pointAtServer();
		AppsLocalConfig.saveConfig(context, AppsConfig.FILE_NAME, AppsConfig.TEST_IP_KEY, "127.0.0.1:1", AppsLocalConfig.TYPE_STRING, true);
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(3);
		idleFor(500);
		// Without the profile the tab keeps its logged-out layout.
		assertEquals(View.VISIBLE, view(tabs, "beforeLayout").getVisibility());
		// Rows that need the profile must start nothing while it is missing.
		click(tabs, "userLayout");
		click(tabs, "menuLayout6");
		click(tabs, "createLayout");
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// Leaving the tab and coming back must not add receivers: exactly one login-broadcast
		// receiver from CCSessionMeFragment's inner classes may be registered, not one per visit.
		host.setCurrentTab(0);
		idleFor(100);
		host.setCurrentTab(3);
		idleFor(100);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("RECEIVE_LOGIN_NOTIFICATION")).stream()
				.filter(r -> r.getClass().getEnclosingClass() == CCSessionMeFragment.class).count());
	}

	/*****************************************************************************************************************************************/

	private Activity typeLogIn(String phone, String password) {
		// Opens a fresh login screen, types both fields and taps login, returning at once so each
		// caller chooses what to wait for.
		Activity login = launch(CCSessionLoginActivity.class, new Intent(context, CCSessionLoginActivity.class));
		((EditText) view(login, "phoneEditText")).setText(phone);
		((EditText) view(login, "passwordEditText")).setText(password);
		click(login, "loginButton");
		return login;
	}

	private Activity step2(String userType) throws Exception {
		Activity step1 = launch(CCSessionRegisterStep1Activity.class, new Intent(context, CCSessionRegisterStep1Activity.class));
		// Type 1 maps to zaiquanLayout; any other value maps to cuikeLayout.
		click(step1, "1".equals(userType) ? "zaiquanLayout" : "cuikeLayout");
		Activity step2 = next(step1, 3000);
		assertEquals(CCSessionRegisterStep2Activity.class, step2.getClass());
		return step2;
	}

	private static void typePasswords(Activity update, String old, String changed) {
		((EditText) view(update, "passwordEditTextView")).setText(old);
		((EditText) view(update, "newPasswordEditTextView")).setText(changed);
		((EditText) view(update, "secoundPasswordEditTextView")).setText(changed);
		// The same new value goes into both the new and repeat fields, so only the old password
		// can make the change fail.
		click(update, "submitButton");
	}

	/** 证件照片 → 添加照片 → the picker, choosing a photo on the device; the upload then shows. */
	private void uploadLicence(Activity edit) throws Exception {
		// A 40 by 30 PNG is written to the app's pictures folder and read permission granted, so
		// the picker has a photo on the device to list.
		File pictures = edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(pictures, "licence.png"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(edit, "companyTakePhotoLayout");
		Activity sheet = next(edit, 3000);
		assertEquals(AppsAddPhotosActivity.class, sheet.getClass());
		findText(sheet.getWindow().getDecorView(), "添加照片").performClick();
		// The sheet returns its choice to the edit screen, which then opens the picker; each hop
		// needs its own deliverResult.
		deliverResult(sheet, edit);
		Activity picker = next(edit, 3000);
		assertEquals(MultiImageSelectorActivity.class, picker.getClass());
		ListView list = find(picker.getWindow().getDecorView(), ListView.class);
		// Tapping row 0 of the picker's list chooses the photo, and its result goes back to the
		// edit screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		deliverResult(picker, edit);
		assertTrue(idleUntil(() -> view(edit, "companyImgLayout").getVisibility() == View.VISIBLE, 5000));
	}

	/** 所在地区 → the city wheel: its first province and that province's first city; returns the province id. */
	private String pickFirstRegion(Activity edit) throws Exception {
		// The wheel reads the cached province list, so it is filled first when empty.
		if (AppsApplication.getInstance(context).getProvinceList().isEmpty()) {
			AppsApplication.getInstance(context).initCity();
		}
		click(edit, "cityLayout");
		Activity wheel = next(edit, 3000);
		assertEquals(AppsCityWheelActivity.class, wheel.getClass());
		((AppsWheelView) view(wheel, "whellView")).setSeletion(1);
		idleFor(100);
		((AppsWheelView) view(wheel, "whellView2")).setSeletion(1);
		idleFor(100);
		click(wheel, "sureButton");
		deliverResult(wheel, edit);
		AppsArticle province = AppsApplication.getInstance(context).getProvinceList().get(0);
		// The shown region must begin with the name of province 0 of the list, whose id is
		// returned for the server check.
		assertTrue(((TextView) view(edit, "cityTextView")).getText().toString().startsWith(province.getName()));
		return province.getId();
	}

	private static void assertOpens(Activity tabs, String idName, Class<? extends Activity> screen) {
		// The id name labels any failure; getNextStartedActivity removes the intent it returns, so
		// each row is checked against its own start.
		click(tabs, idName);
		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertNotNull(idName, started);
		assertEquals(idName, screen.getName(), started.getComponent().getClassName());
	}

	private static boolean broadcast(String action) {
		// True when the application has sent any broadcast with that action so far in the test.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}
}
