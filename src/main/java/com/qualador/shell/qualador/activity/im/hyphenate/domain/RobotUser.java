/*
 * Builds an EaseUser whose username is lower-cased first; null usernames throw.
 */
package com.qualador.shell.qualador.activity.im.hyphenate.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
