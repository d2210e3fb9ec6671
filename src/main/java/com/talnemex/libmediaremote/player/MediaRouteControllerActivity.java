package com.talnemex.libmediaremote.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.talnemex.libmediaremote.fragments.RemoteDisplayManager;

/**
 * The remote player's screen, opened for the media that plays on a cast device or remote display ("media" with its
 * title, "startPoint", "shouldStart"); it shows the title while a device is connected and closes otherwise.
 */
public class MediaRouteControllerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean connected = RemoteDisplayManager.getInstance().isConnected();
        try {
            connected |= VideoCastManager.getInstance(this).isConnected();
        } catch (Exception ignored) {
        }
        if (!connected) {
            finish();
            return;
        }
        final TextView title = new TextView(this);
        final Bundle media = getIntent().getBundleExtra("media");
        title.setText(media != null ? media.getString(MediaMetadata.KEY_TITLE, "") : "");
        setContentView(title);
    }
}
