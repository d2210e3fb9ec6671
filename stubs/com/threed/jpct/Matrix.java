// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// A 4x4 matrix, kept row by row.
package com.threed.jpct;

public class Matrix {
    private final float[] mValues = new float[16];

    public Matrix() {
        for (int i = 0; i < 4; i++) {
            mValues[i * 5] = 1f;
        }
    }

    public void setRow(int row, float v0, float v1, float v2, float v3) {
        mValues[row * 4] = v0;
        mValues[row * 4 + 1] = v1;
        mValues[row * 4 + 2] = v2;
        mValues[row * 4 + 3] = v3;
    }
}
