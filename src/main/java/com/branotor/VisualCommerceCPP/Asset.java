/*
 * Pairs an asset's record with its variant list, both kept as passed; BinaryReader.asset supplies
 * a non-null DataAsset and a list that may be empty.
 */
package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** An asset: its record (vcn) and its downloadable variants. */
public final class Asset {
    final DataAsset mDataAsset;
    final ArrayList<AssetVariant> mVariants;

    public Asset(DataAsset dataAsset, ArrayList<AssetVariant> variants) {
        mDataAsset = dataAsset;
        mVariants = variants;
    }

    public DataAsset getDataAsset() { return mDataAsset; }

    public ArrayList<AssetVariant> getVariants() { return mVariants; }
}
