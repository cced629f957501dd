/*
 * Stores two strings passed to the constructor and returns them unchanged through getters;
 * toString prints both, showing a null as the text null.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Describes an image.
 *
 */
public final class DataImage
{
    final String mVcn;
    final String mMetadata;

    public DataImage(String vcn, String metadata)
    {
        mVcn = vcn;
        mMetadata = metadata;
    }

    public String getMetadata()
    {
        return mMetadata;
    }

    public String getVcn()
    {
        return mVcn;
    }

    @Override
    public String toString()
    {
        return "DataImage{" +
                "mVcn=" + mVcn +
                ",mMetadata=" + mMetadata +
                "}";
    }
}
