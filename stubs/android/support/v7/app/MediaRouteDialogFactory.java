// Stands in for android.support.v7.app.MediaRouteDialogFactory (mediarouter-v7, not served): a plain stand-in.
// Makes the dialog a media route button shows for the selected route.
package android.support.v7.app;

public class MediaRouteDialogFactory {

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
