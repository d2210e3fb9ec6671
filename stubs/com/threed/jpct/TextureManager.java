// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// The textures are kept by name.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static final TextureManager sInstance = new TextureManager();

    private final Map<String, Texture> mTextures = new HashMap<>();

    public static TextureManager getInstance() {
        return sInstance;
    }

    public synchronized int getTextureCount() {
        return mTextures.size();
    }

    public synchronized boolean containsTexture(String name) {
        return mTextures.containsKey(name);
    }

    public synchronized void addTexture(String name, Texture texture) {
        if (mTextures.containsKey(name)) {
            throw new RuntimeException("A texture with the name '" + name + "' has been declared twice!");
        }
        mTextures.put(name, texture);
    }

    public synchronized void replaceTexture(String name, Texture texture) {
        mTextures.put(name, texture);
    }

    public synchronized void removeAndUnload(String name, FrameBuffer buffer) {
        mTextures.remove(name);
    }

    public synchronized Texture getTexture(String name) {
        return mTextures.get(name);
    }

    /** Nothing is uploaded, so nothing is unloaded; the texture stays registered. */
    public void unloadTexture(FrameBuffer buffer, Texture texture) {
    }

    /** Nothing is uploaded, so nothing is compressed. */
    public void compress() {
    }

    public synchronized void flush() {
        mTextures.clear();
    }
}
