// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// The world holds its camera and objects; rendering only records the camera in the frame buffer.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final Camera mCamera = new Camera();
    private final List<Object3D> mObjects = new ArrayList<>();
    private final int[] mAmbientLight = new int[3];

    public Camera getCamera() {
        return mCamera;
    }

    public synchronized void addObject(Object3D object) {
        mObjects.add(object);
    }

    public synchronized void removeObject(Object3D object) {
        mObjects.remove(object);
    }

    public synchronized void removeAll() {
        mObjects.clear();
    }

    public void setAmbientLight(int red, int green, int blue) {
        mAmbientLight[0] = red;
        mAmbientLight[1] = green;
        mAmbientLight[2] = blue;
    }

    public void renderScene(FrameBuffer buffer) {
        buffer.mCamera = mCamera;
    }

    public void draw(FrameBuffer buffer) {
    }
}
