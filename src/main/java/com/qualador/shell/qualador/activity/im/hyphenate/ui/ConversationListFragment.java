/*
 * Lists the chat SDK's conversations in rows built in code and reloads them every time the
 * fragment resumes. onCreateView wires the title bar, the list and its click handler. refresh then
 * copies every conversation from EMClient's chat manager into the shared conversations list. The
 * adapter reads that list for its count, items and rows, and a click reads it by the same position
 * to open ChatActivity. refresh uses adapter and emptyTextView, so it depends on onCreateView
 * having run first.
 */
package com.qualador.shell.qualador.activity.im.hyphenate.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsRootFragment;
import apps.utility.AppsUIFactory;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.DemoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in user's conversations, the most recent first; a tap opens the chat. Brings its own
 * title bar, whose back button closes the activity.
 */
public class ConversationListFragment extends AppsRootFragment {

    private ListView conversationListView;
    private TextView emptyTextView;

    /**
     * The adapter and the click handler both index this list by position. A row and its click
     * therefore point at the same conversation as long as every change is followed by
     * notifyDataSetChanged.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conversation_list, container, false);

        TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.nav_titleTextView);
        titleTextView.setText("聊天记录");
        AppsUIFactory.defaultFactory().findViewById(v, R.id.nav_backButton_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than removing only this fragment.
                getActivity().finish();
            }
        });

        emptyTextView = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.emptyTextView);
        conversationListView = AppsUIFactory.defaultFactory().findListViewById(v, R.id.conversationListView);
        adapter = new ConversationAdapter();
        conversationListView.setAdapter(adapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation id doubles as the other user's id. It is passed to the chat
                // screen and used to look up the nickname.
                String username = conversations.get(position).conversationId();
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", username);
                intent.putExtra("userNick", DemoHelper.getInstance().getUserNick(username));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a chat shows fresh last messages and unread
        // counts.
        refresh();
    }

    private void refresh() {
        conversations.clear();
        // Takes the values of the SDK's conversation map in that collection's own order. Clearing
        // first keeps a reload from duplicating rows.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        adapter.notifyDataSetChanged();
        // The empty label appears only when there are zero conversations.
        emptyTextView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        // Called after the reload, so DemoHelper is handed the activity once the list is up to
        // date.
        DemoHelper.getInstance().notifyUnreadMsg(getActivity());
    }

    /**
     * Each row: the other user's name, the last message's time, the last message, and the
     * number of unread messages when there are any.
     */
    private class ConversationAdapter extends BaseAdapter {

        /**
         * Prints month-day and 24-hour time with no year, in the device's default locale.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is always a row this method built, so the cast holds. New
            // views are made only when there is none to reuse.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(dp(15), dp(10), dp(15), dp(10));

                LinearLayout top = new LinearLayout(getActivity());
                top.setOrientation(LinearLayout.HORIZONTAL);
                TextView nameTextView = new TextView(getActivity());
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                nameTextView.setTextColor(Color.BLACK);
                nameTextView.setTypeface(Typeface.DEFAULT_BOLD);
                // A width of 0 with weight 1 makes the name fill the spare width, which pushes the
                // unread badge and the time to the right edge.
                top.addView(nameTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView unreadTextView = new TextView(getActivity());
                unreadTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                unreadTextView.setTextColor(Color.WHITE);
                unreadTextView.setBackgroundColor(Color.RED);
                unreadTextView.setPadding(dp(6), 0, dp(6), 0);
                top.addView(unreadTextView);
                TextView timeTextView = new TextView(getActivity());
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                timeTextView.setTextColor(Color.GRAY);
                timeTextView.setPadding(dp(10), 0, 0, 0);
                top.addView(timeTextView);
                row.addView(top);

                TextView messageTextView = new TextView(getActivity());
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                messageTextView.setTextColor(Color.GRAY);
                messageTextView.setSingleLine(true);
                row.addView(messageTextView);
            }
            // Every field below is set on each call, including hiding the badge. A recycled row
            // therefore never keeps text from its previous conversation.
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            // Children are found by index: in the top row, 0 is the name, 1 the unread badge and 2
            // the time; in the outer row, 1 is the message. Any reorder of the addView calls above
            // must change these indexes too.
            LinearLayout top = (LinearLayout) row.getChildAt(0);
            ((TextView) top.getChildAt(0)).setText(DemoHelper.getInstance().getUserNick(conversation.conversationId()));
            TextView unreadTextView = (TextView) top.getChildAt(1);
            unreadTextView.setText(String.valueOf(unread));
            // For example, 3 unread shows a badge reading "3", while 0 hides the badge entirely.
            unreadTextView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            ((TextView) top.getChildAt(2)).setText(last == null ? "" : format.format(new Date(last.getMsgTime())));
            ((TextView) row.getChildAt(1)).setText(last == null ? "" : last.getText());
            return row;
        }

        private int dp(int value) {
            // Converts dp to pixels for the current display. For example, 15 dp at density 2.0
            // gives 30 px, with any fraction truncated by the cast.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }
    }
}
