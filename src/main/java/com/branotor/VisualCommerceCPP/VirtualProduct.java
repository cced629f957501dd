/*
 * Bundles a mesh, its material slots and an assembly wizard, all set once and returned as given.
 * The material list is stored by reference, so edits made through the getter change this object's
 * own list.
 */
package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** The 3D side of a product: its mesh, its materials and its assembly wizard. */
public final class VirtualProduct {
    final Mesh mMesh;
    final ArrayList<VirtualProductMaterial> mVirtualProductMaterials;
    final AssemblyWizard mAssemblyWizard;

    public VirtualProduct(Mesh mesh, ArrayList<VirtualProductMaterial> virtualProductMaterials, AssemblyWizard assemblyWizard) {
        mMesh = mesh;
        mVirtualProductMaterials = virtualProductMaterials;
        mAssemblyWizard = assemblyWizard;
    }

    public Mesh getMesh() { return mMesh; }

    public ArrayList<VirtualProductMaterial> getVirtualProductMaterials() { return mVirtualProductMaterials; }

    public AssemblyWizard getAssemblyWizard() { return mAssemblyWizard; }
}
