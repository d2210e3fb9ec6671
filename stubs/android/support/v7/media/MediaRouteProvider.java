// Stands in for android.support.v7.media.MediaRouteProvider (mediarouter-v7, not served): a plain stand-in.
// A provider publishes routes to the MediaRouter; the stand-in router publishes none.
package android.support.v7.media;

import android.content.Context;

public abstract class MediaRouteProvider {
    private final Context mContext;

    public MediaRouteProvider(Context context) {
        mContext = context;
    }

    public final Context getContext() {
        return mContext;
    }
}
