package com.qualador.shell.qualador.activity.im.hyphenate.db;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in IM user's contacts, with the name each was opened under. They belong to one
 * login: closeDB drops them before another user logs in.
 */
public class DemoDBManager {

    private static DemoDBManager dbMgr = new DemoDBManager();

    private final Map<String, EaseUser> contacts = new HashMap<String, EaseUser>();

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    public synchronized void saveContact(EaseUser user) {
        contacts.put(user.getUsername(), user);
    }

    /**
     * Null for a user never saved.
     */
    public synchronized EaseUser getContact(String username) {
        return contacts.get(username);
    }

    public synchronized void closeDB() {
        contacts.clear();
    }
}
