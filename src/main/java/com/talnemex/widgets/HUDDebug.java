package com.talnemex.widgets;

import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import com.talnemex.utils.hud.HudDebugService;

/**
 * Debug HUD: the debug console window (HudDebugService) under the name its callers use, with a
 * static log that reaches the bound window. Lines logged while no HUD is bound are dropped.
 */
public class HUDDebug extends HudDebugService {

    private static volatile HUDDebug sInstance;

    public static void log(int stream, String value) {
        final HUDDebug hud = sInstance;
        if (hud != null) {
            hud.add(stream, value);
        }
    }

    public static void log(int stream, int color, String value) {
        final HUDDebug hud = sInstance;
        if (hud != null) {
            hud.addColor(stream, color, value);
        }
    }

    public void add(int stream, String value) {
        postLog(stream, value);
    }

    public void addRed(int stream, String value) {
        addColor(stream, Color.RED, value);
    }

    /** Safe from any thread: the console adds the line on its own handler. */
    public void addColor(int stream, int color, String value) {
        postColoredLog(stream, color, value);
    }

    @Override
    public IBinder onBind(Intent intent) {
        sInstance = this;
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }
}
