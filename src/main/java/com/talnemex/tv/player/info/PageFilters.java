/*
 * Maps a device to player extras through an ordered filter array; DEFAULT holds only
 * Filter.DEFAULT.
 */
package com.talnemex.tv.player.info;

import android.os.Bundle;

public class PageFilters {

    public static final PageFilters DEFAULT = new PageFilters();

    static {
        DEFAULT.filters = new Filter[1];
        DEFAULT.filters[0] = Filter.DEFAULT;
    }

    private Filter[] filters;

    /**
     * Array order sets priority, and the result is null when filters is null or no filter fits.
     */
    public Bundle getExtrasForDevice(Device device) {
        if(filters != null) {
            int l = filters.length;
            for(int i = 0; i < l; i++) {
                if(filters[i].deviceFits(device)) {
                    return filters[i].getExtras();
                }
            }
        }

        return null;
    }
}
