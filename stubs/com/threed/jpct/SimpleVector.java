// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
package com.threed.jpct;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public float distance(SimpleVector v) {
        float dx = x - v.x;
        float dy = y - v.y;
        float dz = z - v.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
