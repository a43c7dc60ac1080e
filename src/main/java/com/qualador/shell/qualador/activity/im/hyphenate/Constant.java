/*
 * Holds the string constants the chat screens use, on top of those inherited from EaseConstant:
 * reasons an account session ended, action names for group and contact changes, keys for the fixed
 * new-friend, group, chat-room and robot entries of the list screen, and the attribute name read
 * for a message's type.
 */
package com.qualador.shell.qualador.activity.im.hyphenate;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";

    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";


    /**
     * 清单界面,用于点击进入新朋友列表
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    /**
     * 清单界面,用于点击进入群聊列表
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 清单界面,用于点击进入聊天室列表
     */
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * 清单界面,用于点击进入Robot列表
     */
    public static final String CHAT_ROBOT = "item_robots";

    /** 群消息类型 */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
