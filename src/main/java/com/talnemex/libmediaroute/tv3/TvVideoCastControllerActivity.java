/*
 * When this cast controller finishes as a top-level activity, meaning it has no parent, it first
 * sends a local ".main_launcher" broadcast, then finishes as usual.
 */
package com.talnemex.libmediaroute.tv3;

import android.content.Intent;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libmediaremote.player.MediaRouteControllerActivity;

public class TvVideoCastControllerActivity extends MediaRouteControllerActivity{

    @Override
    public void finish() {
        if(getParent() == null) {
            Intent intentMainLauncher = new Intent(".main_launcher");
            ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intentMainLauncher);
        }
        super.finish();
    }
}
