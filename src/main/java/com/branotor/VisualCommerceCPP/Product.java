package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/**
 * A product as read from its binary (BinaryReader): its data record, its 3D description and the
 * products chosen for its assembly steps.
 */
public final class Product {
    final DataProduct mDataProduct;
    final VirtualProduct mVirtualProduct;
    final ArrayList<ProductAssembly> mProductAssemblies;

    public Product(DataProduct dataProduct, VirtualProduct virtualProduct, ArrayList<ProductAssembly> productAssemblies) {
        mDataProduct = dataProduct;
        mVirtualProduct = virtualProduct;
        mProductAssemblies = productAssemblies;
    }

    public DataProduct getDataProduct() { return mDataProduct; }

    public VirtualProduct getVirtualProduct() { return mVirtualProduct; }

    public ArrayList<ProductAssembly> getProductAssemblies() { return mProductAssemblies; }
}
