/*
 * Holds one named property of a material: an int id, the material's vcn string, and a name, a
 * value and a value type, all set once and read back by getters.
 */
package com.branotor.VisualCommerceCPP;

/**
 * A key-value pair for a material.
 *
 */
public final class DataMaterialProperty
{
    final int mId;
    final String mMaterialVcn;
    final String mName;
    /**
     * The value is stored as text next to a separate type string; this class converts neither.
     */
    final String mNameValue;
    final String mValueType;

    public DataMaterialProperty(int id, String material_vcn, String name, String name_value, String value_type)
    {
        mId = id;
        mMaterialVcn = material_vcn;
        mName = name;
        mNameValue = name_value;
        mValueType = value_type;
    }

    public int getId()
    {
        return mId;
    }

    public String getMaterialVcn()
    {
        return mMaterialVcn;
    }

    public String getName()
    {
        return mName;
    }

    public String getNameValue()
    {
        return mNameValue;
    }

    public String getValueType()
    {
        return mValueType;
    }

    @Override
    public String toString()
    {
        return "DataMaterialProperty{" +
                "mId=" + mId +
                ",mMaterialVcn=" + mMaterialVcn +
                ",mName=" + mName +
                ",mNameValue=" + mNameValue +
                ",mValueType=" + mValueType +
                "}";
    }
}
