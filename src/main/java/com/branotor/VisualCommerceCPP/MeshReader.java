package com.branotor.VisualCommerceCPP;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a mesh file (".vc"). The layout is UTF-8 JSON:
 * <pre>
 * {"subMeshes": [[{"vertices": [x,y,z, ...], "normals": [x,y,z, ...], "tangents": [x,y,z,w, ...],
 *                  "uvs": [[u,v, ...], ...], "triangles": [[i0,i1,i2, ...], ...], "materialIds": {"0": 0, ...}}]]}
 * </pre>
 * "subMeshes" lists groups of parts; each triangle list is one material slot (indices 0..65535) and
 * "materialIds" maps a slot to its material index. A missing array is empty.
 */
public final class MeshReader {

    /** The mesh, or null when the bytes are not a mesh file. */
    public static MeshObject loadVCFileData(byte[] data) {
        try {
            JSONArray groups = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("subMeshes");
            ArrayList<ArrayList<SubMesh>> subMeshes = new ArrayList<>();
            for (int g = 0; g < groups.length(); g++) {
                JSONArray parts = groups.getJSONArray(g);
                ArrayList<SubMesh> group = new ArrayList<>();
                for (int p = 0; p < parts.length(); p++) group.add(subMesh(parts.getJSONObject(p)));
                subMeshes.add(group);
            }
            return new MeshObject(subMeshes);
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    static SubMesh subMesh(JSONObject o) throws JSONException {
        ArrayList<ArrayList<Float>> uvs = new ArrayList<>();
        JSONArray u = BinaryReader.list(o, "uvs");
        for (int n = 0; n < u.length(); n++) uvs.add(floats(u.getJSONArray(n)));
        ArrayList<ArrayList<Short>> triangles = new ArrayList<>();
        JSONArray t = BinaryReader.list(o, "triangles");
        for (int n = 0; n < t.length(); n++) {
            JSONArray indices = t.getJSONArray(n);
            ArrayList<Short> list = new ArrayList<>();
            for (int k = 0; k < indices.length(); k++) list.add((short) indices.getInt(k));
            triangles.add(list);
        }
        HashMap<Short, Short> materialIds = new HashMap<>();
        JSONObject m = o.optJSONObject("materialIds");
        if (m != null) {
            for (Iterator<String> keys = m.keys(); keys.hasNext(); ) {
                String key = keys.next();
                materialIds.put(Short.parseShort(key), (short) m.getInt(key));
            }
        }
        return new SubMesh(floats(BinaryReader.list(o, "vertices")), floats(BinaryReader.list(o, "normals")),
                floats(BinaryReader.list(o, "tangents")), uvs, triangles, materialIds);
    }

    static ArrayList<Float> floats(JSONArray a) throws JSONException {
        ArrayList<Float> list = new ArrayList<>();
        for (int n = 0; n < a.length(); n++) list.add((float) a.getDouble(n));
        return list;
    }
}
