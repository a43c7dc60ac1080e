package com.qualador.shell.qualador.activity.chat;

import android.os.Bundle;

import apps.activity.base.AppsRootFragmentActivity;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ConversationListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * CCConversationListFragment 聊天记录中心主页
 *
 */
public class CCConversationListFragmentActivity extends AppsRootFragmentActivity {

	private ConversationListFragment conversationListFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_converstion);

		// setContentView must run first so that R.id.body exists when this transaction is
		// executed. replace drops a list restored after a recreation, so only one shows.
		conversationListFragment = new ConversationListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.body, conversationListFragment)
				.show(conversationListFragment).commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, not only on first open.
		MobclickAgent.onEvent(this,"hx_use");
	}
}
