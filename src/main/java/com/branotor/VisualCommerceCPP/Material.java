/*
 * Bundles a material's asset, record, texture list and property list as passed in. The lists are
 * kept by reference, so later changes a caller makes to them show through the getters.
 */
package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** A material: its asset, its record, its textures and its shader properties. */
public final class Material {
    final Asset mAsset;
    final DataMaterial mDataMaterial;
    final ArrayList<MaterialTexture> mMaterialTextures;
    /**
     * Each property built by BinaryReader repeats this material's vcn and carries its list
     * position as its id.
     */
    final ArrayList<DataMaterialProperty> mMaterialProperties;

    public Material(Asset asset, DataMaterial dataMaterial, ArrayList<MaterialTexture> materialTextures, ArrayList<DataMaterialProperty> materialProperties) {
        mAsset = asset;
        mDataMaterial = dataMaterial;
        mMaterialTextures = materialTextures;
        mMaterialProperties = materialProperties;
    }

    public Asset getAsset() { return mAsset; }

    public DataMaterial getDataMaterial() { return mDataMaterial; }

    public ArrayList<MaterialTexture> getMaterialTextures() { return mMaterialTextures; }

    public ArrayList<DataMaterialProperty> getMaterialProperties() { return mMaterialProperties; }
}
