// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// The camera keeps its position, the point it looks at and its field of view (radians).
package com.threed.jpct;

public class Camera {
    private final SimpleVector mPosition = new SimpleVector();
    private final SimpleVector mLookAt = new SimpleVector(0, 0, 1);
    private float mFov = 1.25f;

    public void setPosition(float x, float y, float z) {
        mPosition.x = x;
        mPosition.y = y;
        mPosition.z = z;
    }

    /** A copy: changing it does not move the camera. */
    public SimpleVector getPosition() {
        return new SimpleVector(mPosition.x, mPosition.y, mPosition.z);
    }

    public void lookAt(SimpleVector target) {
        mLookAt.set(target);
    }

    public float getFOV() {
        return mFov;
    }
}
