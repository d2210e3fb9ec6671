// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
package com.threed.jpct;

public class RGBColor {
    private final int mRed;
    private final int mGreen;
    private final int mBlue;

    public RGBColor(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }
}
