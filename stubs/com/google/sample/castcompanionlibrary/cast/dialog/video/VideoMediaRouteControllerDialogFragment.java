// Stands in for the Cast Companion Library's video route controller dialog (not served): a plain stand-in, the
// stock controller dialog; it is asked for only while a cast session is connected, which never happens here.
package com.google.sample.castcompanionlibrary.cast.dialog.video;

import android.support.v7.app.MediaRouteControllerDialogFragment;

public class VideoMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
}
