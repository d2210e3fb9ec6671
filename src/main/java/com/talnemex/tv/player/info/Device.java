package com.talnemex.tv.player.info;

import android.os.Build;

/**
 * The hardware the app runs on, as the player-info filters match it.
 */
public class Device {
    public final String manufacturer;
    public final String model;
    public final String device;
    public final int sdk;

    private Device(String manufacturer, String model, String device, int sdk) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.device = device;
        this.sdk = sdk;
    }

    public static Device init() {
        return new Device(Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.SDK_INT);
    }
}
