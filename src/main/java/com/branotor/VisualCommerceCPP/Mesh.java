package com.branotor.VisualCommerceCPP;

/** A product's mesh asset (its variants are the downloadable ".vc" files) and environment material. */
public final class Mesh {
    final Asset mAsset;
    final Material mMaterial;

    public Mesh(Asset asset, Material material) {
        mAsset = asset;
        mMaterial = material;
    }

    public Asset getAsset() { return mAsset; }

    public Material getMaterial() { return mMaterial; }
}
