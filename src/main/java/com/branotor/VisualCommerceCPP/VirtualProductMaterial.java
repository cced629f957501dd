package com.branotor.VisualCommerceCPP;

/** A material slot of a virtual product: the material and how it is applied to the mesh. */
public final class VirtualProductMaterial {
    final DataVirtualProductMaterial mDataVirtualProductMaterial;
    final Material mMaterial;

    public VirtualProductMaterial(DataVirtualProductMaterial dataVirtualProductMaterial, Material material) {
        mDataVirtualProductMaterial = dataVirtualProductMaterial;
        mMaterial = material;
    }

    public DataVirtualProductMaterial getDataVirtualProductMaterial() { return mDataVirtualProductMaterial; }

    public Material getMaterial() { return mMaterial; }
}
