/*
 * Base fragment for the market screens: it never writes anything into the saved-state bundle, and
 * it offers a helper that makes a view's bitmap background repeat in both directions.
 */
package com.talnemex.tv.market.ui.fragments;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save the state of this fragment.
    }

    protected void handleTiledBack(View tiled) {
        // Only a BitmapDrawable background is changed; a null or other drawable is left as it is.
        final Drawable tiledBack = tiled.getBackground();
        if (tiledBack instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) tiledBack;
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

}
