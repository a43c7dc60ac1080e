/*
 * Opens the chat with the user named in the intent, lists that conversation's messages and sends
 * typed text to that user. toChatUsername is the key throughout: it selects the conversation, the
 * saved nick for the title and sender names, and which messages are the other user's. refresh
 * marks the conversation read, copies all its messages into the adapter's list and broadcasts the
 * unread state. It runs on every resume and after each successful send.
 */
package com.qualador.shell.qualador.activity.im.hyphenate.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.DemoHelper;
import com.qualador.shell.qualador.activity.im.hyphenate.db.DemoDBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One-to-one chat with the user in the "userId" extra, titled with the "userNick" extra. The
 * "chatType" extra is always 1, a single chat, the only kind there is here.
 */
public class ChatActivity extends AppsRootActivity {

    private String toChatUsername;
    private EMConversation conversation;

    private ListView messageListView;
    private EditText messageEditText;

    /**
     * The adapter's data: a copy of the conversation's messages, replaced as a whole on each
     * refresh.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    /**
     * The avatar is not shown on this screen.
     */
    public static void doIm(Context context, String userId, String userNick, String userAvatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", userId);
        intent.putExtra("userNick", userNick);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        toChatUsername = getIntent().getStringExtra("userId");
        String userNick = getIntent().getStringExtra("userNick");
        // The nick is kept so the conversation list shows this user under it.
        if (!TextUtils.isEmpty(userNick)) {
            EaseUser user = new EaseUser(toChatUsername);
            user.setNick(userNick);
            DemoDBManager.getInstance().saveContact(user);
        }

        initBackListener(false);
        // The title is read after the contact is saved above, so a non-empty userNick extra is
        // what it shows. Without one, it falls back to the nick on the IM service, then to the
        // user name.
        setNavigationBarTitle(DemoHelper.getInstance().getUserNick(toChatUsername));

        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);

        messageListView = AppsUIFactory.defaultFactory().findListViewById(this, R.id.chatListView);
        messageEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.messageEditText);
        adapter = new MessageAdapter();
        messageListView.setAdapter(adapter);
        // The text is trimmed first, so input of only spaces counts as empty.
        AppsUIFactory.defaultFactory().findButtonById(this, R.id.sendButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(messageEditText.getText().toString().trim());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Shows every message of the conversation and marks the other user's as read.
     */
    private void refresh() {
        // Marking read comes before notifyUnreadMsg so the broadcast counts this conversation as
        // read. If it held the only unread messages, the no-message action is sent.
        conversation.markAllMessagesAsRead();
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message; skipped when empty, where size - 1 would be -1.
        if (!messages.isEmpty()) {
            messageListView.setSelection(messages.size() - 1);
        }
        DemoHelper.getInstance().notifyUnreadMsg(this);
    }

    private void sendTextMessage(String content) {
        // Empty content only shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            AppsToast.toast(this, "请输入消息内容");
            return;
        }
        EMMessage message = new EMMessage(toChatUsername, content);
        // Both callback results are posted with runOnUiThread, so views are touched on the UI
        // thread whichever thread the callback uses. The input is cleared only on success, so
        // failed text stays for another try.
        EMClient.getInstance().chatManager().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageEditText.setText("");
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppsToast.toast(ChatActivity.this, "发送失败：" + error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * The other user's messages on the left, one's own on the right, each under its sender's
     * name and time.
     */
    private class MessageAdapter extends BaseAdapter {

        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is built once and then reused through convertView. The name line is child 0
            // and the text is child 1, and the getChildAt calls below depend on that order.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ChatActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = dp(10);
                row.setPadding(padding, dp(6), padding, dp(6));
                TextView nameTextView = new TextView(ChatActivity.this);
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                nameTextView.setTextColor(Color.GRAY);
                row.addView(nameTextView);
                TextView contentTextView = new TextView(ChatActivity.this);
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contentTextView.setTextColor(Color.BLACK);
                contentTextView.setPadding(padding, dp(8), padding, dp(8));
                row.addView(contentTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            EMMessage message = messages.get(position);
            // Ownership goes by sender alone: a message from toChatUsername is the other user's,
            // drawn left on white; anything else is one's own, drawn right on green.
            boolean mine = !toChatUsername.equals(message.getFrom());
            TextView nameTextView = (TextView) row.getChildAt(0);
            TextView contentTextView = (TextView) row.getChildAt(1);
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            // Times show as month-day hour:minute, formatted with the default locale and time
            // zone.
            nameTextView.setText(senderName(mine) + "  " + format.format(new Date(message.getMsgTime())));
            contentTextView.setText(message.getText());
            contentTextView.setBackgroundColor(mine ? Color.parseColor("#A0E75A") : Color.WHITE);
            return row;
        }

        /**
         * One's own name comes from the profile of DemoHelper's current user, with a fixed label
         * when no user name is set.
         */
        private String senderName(boolean mine) {
            if (!mine) {
                return DemoHelper.getInstance().getUserNick(toChatUsername);
            }
            EaseUser me = DemoHelper.getInstance().getUserProfileManager().getCurrentUserInfo();
            return me != null ? me.getNick() : "我";
        }

        /**
         * Converts dp to pixels for this screen's density and truncates: at density 1.5, dp(10)
         * gives 15 and dp(6) gives 9.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }
    }
}
