package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One part of a mesh: vertices and normals (3 floats a vertex), tangents (4), UV sets (2), one
 * triangle index list per material slot (3 indices a triangle) and the slot → material index map.
 */
public final class SubMesh {
    final ArrayList<Float> mVertices;
    final ArrayList<Float> mNormals;
    final ArrayList<Float> mTangents;
    final ArrayList<ArrayList<Float>> mUVs;
    final ArrayList<ArrayList<Short>> mTriangles;
    final HashMap<Short, Short> mMaterialIDs;

    public SubMesh(ArrayList<Float> vertices, ArrayList<Float> normals, ArrayList<Float> tangents, ArrayList<ArrayList<Float>> uvs, ArrayList<ArrayList<Short>> triangles, HashMap<Short, Short> materialIDs) {
        mVertices = vertices;
        mNormals = normals;
        mTangents = tangents;
        mUVs = uvs;
        mTriangles = triangles;
        mMaterialIDs = materialIDs;
    }

    public ArrayList<Float> getVertices() { return mVertices; }

    public ArrayList<Float> getNormals() { return mNormals; }

    public ArrayList<Float> getTangents() { return mTangents; }

    public ArrayList<ArrayList<Float>> getUVs() { return mUVs; }

    public ArrayList<ArrayList<Short>> getTriangles() { return mTriangles; }

    public HashMap<Short, Short> getMaterialIDs() { return mMaterialIDs; }
}
