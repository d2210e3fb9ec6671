// Stands in for android.support.v7.app.MediaRouteControllerDialogFragment (mediarouter-v7, not served): a plain
// stand-in, a bare dialog; it is never shown, as the stand-in router finds no route to control.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {
}
