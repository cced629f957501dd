package com.branotor.VisualCommerceCPP;

/** A rectangle, relative to its mount point, on which other products can be placed. */
public final class ComposeSurfaceBounds {
    final float mMinX;
    final float mMaxX;
    final float mMinZ;
    final float mMaxZ;

    public ComposeSurfaceBounds(float minX, float maxX, float minZ, float maxZ) {
        mMinX = minX;
        mMaxX = maxX;
        mMinZ = minZ;
        mMaxZ = maxZ;
    }

    public float getMinX() { return mMinX; }

    public float getMaxX() { return mMaxX; }

    public float getMinZ() { return mMinZ; }

    public float getMaxZ() { return mMaxZ; }
}
