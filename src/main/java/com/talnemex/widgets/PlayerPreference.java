package com.talnemex.widgets;

/** The icons of a player setting shown as a level (brightness, volume): empty and full. */
public class PlayerPreference {
    public final int minIconId;
    public final int maxIconId;

    public PlayerPreference(int minIconId, int maxIconId) {
        this.minIconId = minIconId;
        this.maxIconId = maxIconId;
    }
}
