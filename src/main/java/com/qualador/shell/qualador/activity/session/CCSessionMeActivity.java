/*
 * Declares a bare screen whose behaviour comes entirely from AppsMainRootActivity.
 */
package com.qualador.shell.qualador.activity.session;

import apps.activity.base.AppsMainRootActivity;

public class CCSessionMeActivity extends AppsMainRootActivity
{

}
