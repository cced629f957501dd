/*
 * Attaches one keyword string to a material, identified by its vcn string, under its own int id;
 * each keyword is a separate instance, so a material with three keywords needs three.
 */
package com.branotor.VisualCommerceCPP;

/**
 * A keyword for a material.
 *
 */
public final class DataMaterialKeyword
{
    final int mId;
    final String mMaterialVcn;
    final String mKeyword;

    /**
     * Values are stored as given; duplicate or null keywords are not rejected.
     */
    public DataMaterialKeyword(int id, String material_vcn, String keyword)
    {
        mId = id;
        mMaterialVcn = material_vcn;
        mKeyword = keyword;
    }

    public int getId()
    {
        return mId;
    }

    public String getKeyword()
    {
        return mKeyword;
    }

    public String getMaterialVcn()
    {
        return mMaterialVcn;
    }

    @Override
    public String toString()
    {
        return "DataMaterialKeyword{" +
                "mId=" + mId +
                ",mMaterialVcn=" + mMaterialVcn +
                ",mKeyword=" + mKeyword +
                "}";
    }
}
