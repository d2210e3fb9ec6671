// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
    private final Bitmap mBitmap;

    public Texture(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
