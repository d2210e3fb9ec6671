package com.talnemex.libdial.mediaroute;

/**
 * Media route control categories of DIAL devices, one for each DIAL application.
 */
public final class DialMediaControlIntent {
    private static final String CATEGORY_DIAL = "com.talnemex.libdial.category.DIAL";

    private DialMediaControlIntent() {
    }

    /** The control category of routes to DIAL servers that run the application appId. */
    public static String categoryForDial(String appId) {
        return CATEGORY_DIAL + "/" + appId;
    }
}
