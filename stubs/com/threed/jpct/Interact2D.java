// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// Maps between screen pixels and camera space for a camera facing -z, with x to the right and y down on the screen;
// the field of view spans the buffer's width.
package com.threed.jpct;

public class Interact2D {

    /** The camera-space direction (depth 1) through the pixel. */
    public static SimpleVector reproject2D3D(Camera camera, FrameBuffer buffer, float x, float y) {
        float scale = (float) Math.tan(camera.getFOV() / 2f) / (buffer.getWidth() / 2f);
        return new SimpleVector((x - buffer.getWidth() / 2f) * scale, (y - buffer.getHeight() / 2f) * scale, 1f);
    }

    /** The pixel where the object's centre shows, seen by the camera last rendered into the buffer. */
    public static SimpleVector projectCenter3D2D(FrameBuffer buffer, Object3D object) {
        Camera camera = buffer.mCamera;
        if (camera == null) {
            return null;
        }
        SimpleVector c = object.getTransformedCenter();
        SimpleVector p = camera.getPosition();
        float depth = p.z - c.z;
        if (depth <= 0) {
            return null;
        }
        float scale = (buffer.getWidth() / 2f) / (float) Math.tan(camera.getFOV() / 2f) / depth;
        return new SimpleVector(buffer.getWidth() / 2f + (c.x - p.x) * scale,
                buffer.getHeight() / 2f + (c.y - p.y) * scale, 0);
    }
}
