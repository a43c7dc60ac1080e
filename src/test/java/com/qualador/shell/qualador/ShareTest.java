/*
 * Checks the share sheet from two starting points: a bond's detail page shared to WeChat moments,
 * and the 我的 tab's share row sent to QQ and cancelled. Static fields on WXAPIFactory and Tencent
 * decide whether each app counts as installed and how the user answers, and their lists record
 * what was sent. The method run before each test clears them, so no test sees another's settings
 * or messages.
 */
package com.qualador.shell.qualador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import apps.common.AppsApplication;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;
import com.qualador.shell.qualador.activity.CCHomeTabContainerActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sharing through the share sheet to the WeChat and QQ stand-ins. */
public class ShareTest extends AppsTestCase {

	@Before
	public void resetShareApps() {
		WXAPIFactory.appInstalled = false;
		WXAPIFactory.sentMessages.clear();
		Tencent.appInstalled = false;
		Tencent.sharedMessages.clear();
	}

	@Test
	public void shareABondToWeChatMoments() throws Exception {
		String creditor = logIn("1");
		// A bond of 56000 is created so its amount and share URL can be matched against the sent
		// message.
		String zqId = server.addBond(creditor, "56000", "20", "某公司");
		WXAPIFactory.appInstalled = true;
		// ERR_OK makes WeChat answer with success, which the sheet reports as 分享成功.
		WXAPIFactory.userResponse = IWXAPIEventHandler.ERR_OK;
		AppsArticle param = new AppsArticle();
		param.setZqId(zqId);
		Activity detail = launch(CCBondDetailActivity.class, new Intent(context, CCBondDetailActivity.class).putExtra("param", param));
		// otherLayout only shows once the bond has loaded; it opens a menu whose 分享 entry starts
		// the share sheet.
		assertTrue(idleUntil(() -> view(detail, "otherLayout").getVisibility() == View.VISIBLE, 5000));
		click(detail, "otherLayout");
		clickText("分享");
		Activity share = next(detail, 3000);
		assertEquals(CCShareMenuActivity.class, share.getClass());
		// WeChat needs the thumbnail, which loads in the background; until it has arrived a tap
		// does nothing, so tap again as a user would.
		assertTrue(idleUntil(() -> {
			click(share, "shareWeChatePYQLayout");
			return share.isFinishing();
		}, 5000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WXAPIFactory.sentMessages.size());
		Bundle sent = WXAPIFactory.sentMessages.get(0);
		// SCENE_TIMELINE is the moments target; the message must be a web page with the bond's
		// server share URL, the amount in its title and a thumbnail.
		assertEquals(IWXAPI.SCENE_TIMELINE, sent.getInt("scene"));
		assertEquals(IWXAPI.TYPE_WEBPAGE, sent.getString(IWXAPI.KEY_TYPE));
		assertEquals(server.getBond(zqId).get("shareUrl").getAsString(), sent.getString(IWXAPI.KEY_URL));
		assertTrue(sent.getString(IWXAPI.KEY_TITLE), sent.getString(IWXAPI.KEY_TITLE).contains("56000"));
		assertNotNull(sent.getParcelable(IWXAPI.KEY_THUMB));
	}

	@Test
	public void aShareCancelledInQQSharesNothing() throws Exception {
		logIn("2");
		Tencent.appInstalled = true;
		// USER_CANCELS makes the QQ share end as cancelled, shown as 分享取消 with nothing recorded.
		Tencent.userAction = Tencent.USER_CANCELS;
		Activity tabs = launch(CCHomeTabContainerActivity.class, new Intent(context, CCHomeTabContainerActivity.class));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The share row uses share content loaded by the app, so it is awaited before the row is
		// tapped.
		assertTrue(idleUntil(() -> AppsApplication.getInstance(context).getShare() != null, 5000));
		click(tabs, "menuLayout9");
		Activity share = next(tabs, 3000);
		assertEquals(CCShareMenuActivity.class, share.getClass());
		click(share, "shareQQLayout");
		assertTrue(idleUntil(share::isFinishing, 3000));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		assertTrue(Tencent.sharedMessages.isEmpty());
	}
}
