/*
 * Contract for a service that is told the playing channel id and reports data back through
 * Callback.onData.
 */
package com.talnemex.libdial;

import android.content.Context;

public interface IMediaDialService {
    void startService(Context context);

    void stopService();

    void setPlaybackChannelId(String playbackChannelId);
    
    void setCallback(Callback callback);

    interface Callback {

        void onData(String data);
    }
}
