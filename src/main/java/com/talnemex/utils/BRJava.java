package com.talnemex.utils;

import com.talnemex.smartphone.BR;

/**
 * The binding variable and bindable property ids that code outside the bindings names, as the
 * phone's generated BR numbers them.
 */
public final class BRJava {
    public static final int MODEL = BR.model;
    public static final int MAXIMIZED = BR.maximized;
    public static final int PLAYER_NAME = BR.playerName;

    private BRJava() {
    }
}
