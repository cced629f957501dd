package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** A mesh as read from a ".vc" file (MeshReader): groups of sub-meshes. */
public final class MeshObject {
    final ArrayList<ArrayList<SubMesh>> mSubMeshes;

    public MeshObject(ArrayList<ArrayList<SubMesh>> subMeshes) {
        mSubMeshes = subMeshes;
    }

    public ArrayList<ArrayList<SubMesh>> getSubMeshes() { return mSubMeshes; }
}
