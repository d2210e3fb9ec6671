package com.talnemex.tv.player.info;

import android.os.Bundle;

/**
 * One entry of the player-info page (read by Gson): the player extras for the devices it names.
 * An unset criterion matches any device; DEFAULT matches all and carries no extras.
 */
public class Filter {

    public static final Filter DEFAULT = new Filter();

    private String manufacturer;
    private String model;
    private String device;
    private int minSdk;
    private int maxSdk;
    private Bundle extras;

    public boolean deviceFits(Device dev) {
        return matches(manufacturer, dev.manufacturer)
                && matches(model, dev.model)
                && matches(device, dev.device)
                && (minSdk == 0 || dev.sdk >= minSdk)
                && (maxSdk == 0 || dev.sdk <= maxSdk);
    }

    public Bundle getExtras() {
        return extras;
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || wanted.equalsIgnoreCase(actual);
    }
}
