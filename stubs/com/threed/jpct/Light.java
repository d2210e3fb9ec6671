// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
package com.threed.jpct;

public class Light {
    private final SimpleVector mPosition = new SimpleVector();
    private final SimpleVector mIntensity = new SimpleVector();

    public Light(World world) {
    }

    public void setIntensity(float red, float green, float blue) {
        mIntensity.x = red;
        mIntensity.y = green;
        mIntensity.z = blue;
    }

    public void setPosition(SimpleVector position) {
        mPosition.set(position);
    }
}
