package com.qualador.shell.qualador.activity.im.hyphenate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apps.constants.AppsConfig;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.qualador.shell.qualador.activity.im.hyphenate.db.DemoDBManager;

/**
 * The app's side of the IM login: whose chats these are, that user's profile, the names shown for
 * other users, and the unread badge.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private String username;

    private UserProfileManager userProManager = new UserProfileManager();

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public synchronized void setCurrentUserName(String username) {
        this.username = username;
    }

    public synchronized String getCurrentUserName() {
        return username;
    }

    public UserProfileManager getUserProfileManager() {
        return userProManager;
    }

    /**
     * Logs out of the IM service, then forgets the user, the profile and the contacts. callback
     * may be null.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

            @Override
            public void onSuccess() {
                synchronized (DemoHelper.this) {
                    username = null;
                }
                userProManager.reset();
                DemoDBManager.getInstance().closeDB();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * The name shown for another user: the nick the chat with them was opened under, else the
     * nick they set on the IM service, else their user name.
     */
    public String getUserNick(String username) {
        EaseUser contact = DemoDBManager.getInstance().getContact(username);
        if (contact != null) {
            return contact.getNick();
        }
        String nick = EMClient.getInstance().getUserNick(username);
        return TextUtils.isEmpty(nick) ? username : nick;
    }

    /**
     * Tells the chat badges whether unread chat messages remain.
     */
    public void notifyUnreadMsg(Context context) {
        int unread = EMClient.getInstance().chatManager().getUnreadMessageCount();
        Intent intent = new Intent(unread > 0 ? AppsConfig.REVEIVE_CHAT_NEW_MSG : AppsConfig.REVEIVE_CHAT_NO_MSG);
        context.sendBroadcast(intent);
    }

    /**
     * The logged-in user's own profile.
     */
    public static class UserProfileManager {

        private String nick;
        private EaseUser currentUser;

        public synchronized void updateCurrentUserNickName(String nickname) {
            nick = nickname;
            if (currentUser != null) {
                currentUser.setNick(nickname);
            }
        }

        /**
         * Reloads the profile for DemoHelper's current user name, with the nick the IM service
         * holds for it when there is one.
         */
        public void asyncGetCurrentUserInfo() {
            String username = DemoHelper.getInstance().getCurrentUserName();
            String serverNick = username == null ? null : EMClient.getInstance().getUserNick(username);
            synchronized (this) {
                if (!TextUtils.isEmpty(serverNick)) {
                    nick = serverNick;
                }
                currentUser = null;
            }
        }

        /**
         * Null when no user name is set.
         */
        public synchronized EaseUser getCurrentUserInfo() {
            String username = DemoHelper.getInstance().getCurrentUserName();
            if (username == null) {
                return null;
            }
            if (currentUser == null || !username.equals(currentUser.getUsername())) {
                currentUser = new EaseUser(username);
                currentUser.setNick(nick);
            }
            return currentUser;
        }

        synchronized void reset() {
            nick = null;
            currentUser = null;
        }
    }
}
