/*
 * Holds material settings keyed by the string mVcn: three byte-sized codes, a flags string, and
 * two sets of four floats for scale and offset, one main and one detail. All values are fixed in
 * the constructor and exposed by getters, and toString prints every field. The keyword, property
 * and texture records each carry a material vcn string that can be matched against this one.
 */
package com.branotor.VisualCommerceCPP;

/**
 * A generic material resource
 */
public final class DataMaterial
{
    final String mVcn;
    /**
     * Byte fields hold signed values from -128 to 127; a caller with an int must cast, and larger
     * values wrap, so 200 cast to byte is stored as -56.
     */
    final byte mRenderQueue;
    /**
     * Illumination flags are kept as one string rather than a numeric mask; nothing here parses
     * it.
     */
    final String mGlobalIlluminationFlags;
    final byte mPlatform;
    final byte mShader;
    /**
     * Scale and offset come in X/Y pairs, taken in the order scale X, scale Y, offset X, offset Y,
     * then the same four again for the detail set.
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
     * Eight consecutive float arguments bind by position, so an order mistake compiles silently
     * and only shows up as wrong values.
     */
    public DataMaterial(String vcn, byte render_queue, String global_illumination_flags, byte platform, byte shader, float scale_x, float scale_y, float offset_x, float offset_y, float detail_scale_x, float detail_scale_y, float detail_offset_x, float detail_offset_y)
    {
        mVcn = vcn;
        mRenderQueue = render_queue;
        mGlobalIlluminationFlags = global_illumination_flags;
        mPlatform = platform;
        mShader = shader;
        mScaleX = scale_x;
        mScaleY = scale_y;
        mOffsetX = offset_x;
        mOffsetY = offset_y;
        mDetailScaleX = detail_scale_x;
        mDetailScaleY = detail_scale_y;
        mDetailOffsetX = detail_offset_x;
        mDetailOffsetY = detail_offset_y;
    }

    public float getDetailOffsetX()
    {
        return mDetailOffsetX;
    }

    public float getDetailOffsetY()
    {
        return mDetailOffsetY;
    }

    public float getDetailScaleX()
    {
        return mDetailScaleX;
    }

    public float getDetailScaleY()
    {
        return mDetailScaleY;
    }

    public String getGlobalIlluminationFlags()
    {
        return mGlobalIlluminationFlags;
    }

    public float getOffsetX()
    {
        return mOffsetX;
    }

    public float getOffsetY()
    {
        return mOffsetY;
    }

    public byte getPlatform()
    {
        return mPlatform;
    }

    public byte getRenderQueue()
    {
        return mRenderQueue;
    }

    public float getScaleX()
    {
        return mScaleX;
    }

    public float getScaleY()
    {
        return mScaleY;
    }

    public byte getShader()
    {
        return mShader;
    }

    public String getVcn()
    {
        return mVcn;
    }

    @Override
    public String toString()
    {
        return "DataMaterial{" +
                "mVcn=" + mVcn +
                ",mRenderQueue=" + mRenderQueue +
                ",mGlobalIlluminationFlags=" + mGlobalIlluminationFlags +
                ",mPlatform=" + mPlatform +
                ",mShader=" + mShader +
                ",mScaleX=" + mScaleX +
                ",mScaleY=" + mScaleY +
                ",mOffsetX=" + mOffsetX +
                ",mOffsetY=" + mOffsetY +
                ",mDetailScaleX=" + mDetailScaleX +
                ",mDetailScaleY=" + mDetailScaleY +
                ",mDetailOffsetX=" + mDetailOffsetX +
                ",mDetailOffsetY=" + mDetailOffsetY +
                "}";
    }
}
