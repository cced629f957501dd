/*
 * Links a texture vcn to a material vcn under an int id, with its own X/Y scale and offset floats;
 * values are set once in the constructor and read back by getters, and toString prints all seven.
 */
package com.branotor.VisualCommerceCPP;

/**
 * A texture for a material.
 *
 */
public final class DataMaterialTexture
{
    final int mId;
    final String mMaterialVcn;
    final String mTextureVcn;
    /**
     * These four floats are separate from the scale and offset stored in DataMaterial; nothing
     * here combines the two.
     */
    final float mScaleX;
    final float mScaleY;
    final float mOffsetX;
    final float mOffsetY;

    /**
     * Float order is scale X, scale Y, offset X, offset Y, the same order DataMaterial uses for
     * its main set.
     */
    public DataMaterialTexture(int id, String material_vcn, String texture_vcn, float scale_x, float scale_y, float offset_x, float offset_y)
    {
        mId = id;
        mMaterialVcn = material_vcn;
        mTextureVcn = texture_vcn;
        mScaleX = scale_x;
        mScaleY = scale_y;
        mOffsetX = offset_x;
        mOffsetY = offset_y;
    }

    public int getId()
    {
        return mId;
    }

    public String getMaterialVcn()
    {
        return mMaterialVcn;
    }

    public float getOffsetX()
    {
        return mOffsetX;
    }

    public float getOffsetY()
    {
        return mOffsetY;
    }

    public float getScaleX()
    {
        return mScaleX;
    }

    public float getScaleY()
    {
        return mScaleY;
    }

    public String getTextureVcn()
    {
        return mTextureVcn;
    }

    @Override
    public String toString()
    {
        return "DataMaterialTexture{" +
                "mId=" + mId +
                ",mMaterialVcn=" + mMaterialVcn +
                ",mTextureVcn=" + mTextureVcn +
                ",mScaleX=" + mScaleX +
                ",mScaleY=" + mScaleY +
                ",mOffsetX=" + mOffsetX +
                ",mOffsetY=" + mOffsetY +
                "}";
    }
}
