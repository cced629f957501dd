/*
 * Holds the fields of one material slot exactly as BinaryReader.virtualProduct passes them;
 * nothing is computed or checked, and each getter returns its own field.
 */
package com.branotor.VisualCommerceCPP;

/** The record of a material slot: which mesh and material index it fills and its UV transform. */
public final class DataVirtualProductMaterial {
    final int mId;
    final String mGroupId;
    /**
     * These fields are bytes because BinaryReader narrows the JSON ints, so an index above 127
     * arrives negative; for example, 130 arrives as -126.
     */
    final byte mMaterialIndex;
    final byte mMeshIndex;
    final String mVirtualProductVcn;
    final int mPluginId;
    final String mMacName;
    /**
     * When their keys are missing, BinaryReader passes 0 for all four scale values here, unlike
     * DataMaterial, whose scales default to 1.
     */
    final float mScaleX;
    final float mScaleY;
    final float mOffsetX;
    final float mOffsetY;
    final float mDetailScaleX;
    final float mDetailScaleY;
    final float mDetailOffsetX;
    final float mDetailOffsetY;

    /**
     * The fifteen parameters are positional, with several floats of one type in a row, so callers
     * must keep this exact order for each value to land in its field.
     */
    public DataVirtualProductMaterial(int id, String groupId, byte materialIndex, byte meshIndex, String virtualProductVcn, int pluginId, String macName, float scaleX, float scaleY, float offsetX, float offsetY, float detailScaleX, float detailScaleY, float detailOffsetX, float detailOffsetY) {
        mId = id;
        mGroupId = groupId;
        mMaterialIndex = materialIndex;
        mMeshIndex = meshIndex;
        mVirtualProductVcn = virtualProductVcn;
        mPluginId = pluginId;
        mMacName = macName;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mDetailScaleX = detailScaleX;
        mDetailScaleY = detailScaleY;
        mDetailOffsetX = detailOffsetX;
        mDetailOffsetY = detailOffsetY;
    }

    public int getId() { return mId; }

    public String getGroupId() { return mGroupId; }

    public byte getMaterialIndex() { return mMaterialIndex; }

    public byte getMeshIndex() { return mMeshIndex; }

    public String getVirtualProductVcn() { return mVirtualProductVcn; }

    public int getPluginId() { return mPluginId; }

    public String getMacName() { return mMacName; }

    public float getScaleX() { return mScaleX; }

    public float getScaleY() { return mScaleY; }

    public float getOffsetX() { return mOffsetX; }

    public float getOffsetY() { return mOffsetY; }

    public float getDetailScaleX() { return mDetailScaleX; }

    public float getDetailScaleY() { return mDetailScaleY; }

    public float getDetailOffsetX() { return mDetailOffsetX; }

    public float getDetailOffsetY() { return mDetailOffsetY; }
}
