/*
 * Short string tags that name activities; "pref" is the tag that SettingsLauncher passes to
 * launchActivity.
 */
package com.talnemex.baselib.activity;

public class ActivityTags {
    public static final String MAIN = "main";
    public static final String REGISTRATION = "reg";
    public static final String PREFERENCES = "pref";
    public static final String PLAYER = "player";
    public static final String EULA = "eula";

}
