// Stands in for android.support.v7.app.MediaRouteActionProvider (mediarouter-v7, not served): a plain stand-in.
// The menu item shows only while a route matching the selector is available, and the stand-in router has none.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector = new MediaRouteSelector.Builder().build();
    private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();

    public MediaRouteActionProvider(Context context) {
        super(context);
        mRouter = MediaRouter.getInstance(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
        refreshVisibility();
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    @Override
    public View onCreateActionView() {
        return new View(getContext());
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return mRouter.isRouteAvailable(mSelector, 0);
    }
}
