// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// A frame buffer has a size and remembers the camera of the last scene rendered into it.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {
    private final int mWidth;
    private final int mHeight;
    Camera mCamera;

    public FrameBuffer(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void clear(RGBColor color) {
    }

    public void display() {
    }

    public void dispose() {
    }
}
