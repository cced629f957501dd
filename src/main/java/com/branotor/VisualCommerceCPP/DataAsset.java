package com.branotor.VisualCommerceCPP;

/** The record of an asset. */
public final class DataAsset {
    final String mVcn;

    public DataAsset(String vcn) {
        mVcn = vcn;
    }

    public String getVcn() { return mVcn; }
}
