// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
// An object keeps the sum of its mesh's vertices (for its centre), its translation, its parent, its orientation,
// texture and texture matrix. Rotations turn an object about its own centre, so they leave the centre in place.
package com.threed.jpct;

public class Object3D {
    private static int sNextId;

    private String mName;
    private final SimpleVector mVertexSum = new SimpleVector();
    private int mVertexCount;
    private final SimpleVector mTranslation = new SimpleVector();
    private Object3D mParent;
    private final SimpleVector mDirection = new SimpleVector(0, 0, 1);
    private final SimpleVector mUp = new SimpleVector(0, -1, 0);
    private float mRotationZ;
    private String mTexture;
    private Matrix mTextureMatrix;

    public Object3D(int maxTriangles) {
        this("object" + sNextId++);
    }

    Object3D(String name) {
        mName = name;
    }

    void addVertex(float x, float y, float z) {
        mVertexSum.x += x;
        mVertexSum.y += y;
        mVertexSum.z += z;
        mVertexCount++;
    }

    public int addTriangle(SimpleVector v1, float u1, float w1, SimpleVector v2, float u2, float w2,
                           SimpleVector v3, float u3, float w3) {
        addVertex(v1.x, v1.y, v1.z);
        addVertex(v2.x, v2.y, v2.z);
        addVertex(v3.x, v3.y, v3.z);
        return mVertexCount / 3 - 1;
    }

    public static Object3D mergeAll(Object3D[] objects) {
        Object3D merged = new Object3D(0);
        for (Object3D o : objects) {
            merged.mVertexSum.x += o.mVertexSum.x;
            merged.mVertexSum.y += o.mVertexSum.y;
            merged.mVertexSum.z += o.mVertexSum.z;
            merged.mVertexCount += o.mVertexCount;
        }
        return merged;
    }

    /** A copy sharing the mesh, with the same translation, orientation and texture. */
    public Object3D cloneObject() {
        Object3D copy = new Object3D(0);
        copy.mVertexSum.set(mVertexSum);
        copy.mVertexCount = mVertexCount;
        copy.mTranslation.set(mTranslation);
        copy.mDirection.set(mDirection);
        copy.mUp.set(mUp);
        copy.mRotationZ = mRotationZ;
        copy.mTexture = mTexture;
        copy.mTextureMatrix = mTextureMatrix;
        return copy;
    }

    public String getName() {
        return mName;
    }

    public void build() {
    }

    public void setTexture(String name) {
        mTexture = name;
    }

    public void setTextureMatrix(Matrix matrix) {
        mTextureMatrix = matrix;
    }

    public void addChild(Object3D child) {
        child.mParent = this;
    }

    public void translate(float x, float y, float z) {
        mTranslation.x += x;
        mTranslation.y += y;
        mTranslation.z += z;
    }

    public void setOrientation(SimpleVector direction, SimpleVector up) {
        mDirection.set(direction);
        mUp.set(up);
        mRotationZ = 0;
    }

    public void rotateZ(float angle) {
        mRotationZ += angle;
    }

    /** The mesh centre moved by this object's and its parents' translations. */
    public SimpleVector getTransformedCenter() {
        SimpleVector c = mVertexCount == 0 ? new SimpleVector()
                : new SimpleVector(mVertexSum.x / mVertexCount, mVertexSum.y / mVertexCount, mVertexSum.z / mVertexCount);
        for (Object3D o = this; o != null; o = o.mParent) {
            c.x += o.mTranslation.x;
            c.y += o.mTranslation.y;
            c.z += o.mTranslation.z;
        }
        return c;
    }
}
