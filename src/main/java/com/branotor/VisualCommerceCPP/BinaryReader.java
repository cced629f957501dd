/*
 * Turns the bytes of a product binary into the Product object graph by decoding them as UTF-8,
 * parsing one JSONObject and walking it with one static builder per record kind. product recurses
 * through each assembly's selectedProduct, so assemblies can nest to any depth. virtualProduct,
 * material and step build their parts through asset and connector. The one-letter helpers give
 * absent keys the defaults (empty string, 0, false), and list turns an absent array into an empty
 * one. Only keys and array elements read through getJSONObject are required; a JSONException at
 * any level discards the whole product.
 */
package com.branotor.VisualCommerceCPP;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a product binary (".mxtd"). The layout is UTF-8 JSON whose keys are the record names:
 * <pre>
 * {"dataProduct": {"productId", "name", "state", "clientSku", "defAttrName1".."6", "rModelSpaceBoundsCenterX", ...
 *                  (any DataProduct constructor parameter; a missing one is "", 0 or false)},
 *  "virtualProduct": {
 *    "mesh": {"asset": ASSET, "material": MATERIAL},
 *    "virtualProductMaterials": [{"dataVirtualProductMaterial": {"id", "groupId", "materialIndex", "meshIndex",
 *        "virtualProductVcn", "pluginId", "macName", "scaleX", "scaleY", "offsetX", "offsetY", "detailScaleX",
 *        "detailScaleY", "detailOffsetX", "detailOffsetY"}, "material": MATERIAL}],
 *    "assemblyWizard": {"assemblyWizardSteps": [STEP]}},
 *  "productAssemblies": [{"assemblyWizardStep": STEP, "selectedProduct": PRODUCT}]}
 * ASSET    = {"dataAsset": {"vcn"}, "variants": [{"id"}]}
 * MATERIAL = {"asset": ASSET, "dataMaterial": {DataMaterial constructor parameters}, "materialTextures":
 *             [{"texture": {"asset": ASSET}}], "materialProperties": [{"name", "nameValue", "valueType"}]}
 * STEP     = {"dataAssemblyWizardStep": {"id", "defaultVcn", "visible", "isMaterialSwap", "stepType"},
 *             "macs": [{"name"}], "mountPoints": [{"dataAssemblyWizardStepMountPoint": {"positionX", "positionY",
 *             "positionZ", "eulerX", "eulerY", "eulerZ", "connectorRelationship"}, "connectorType": {"id", "name"},
 *             "compatibleConnectorTypes": [{"id", "name"}], "composeSurfaceBounds": [{"minX", "maxX", "minZ", "maxZ"}]}]}
 * </pre>
 * An absent object is null and an absent list is empty.
 */
public final class BinaryReader {

    /** The product, or null when the bytes are not a product binary. */
    public static Product loadBinaryFileData(byte[] data) {
        // new String replaces malformed UTF-8 rather than rejecting it, so only the JSON parse and
        // the required keys below decide whether null comes back.
        try {
            return product(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return null;
        }
    }

    static Product product(JSONObject o) throws JSONException {
        // getJSONObject throws when dataProduct is missing, and loadBinaryFileData turns that into
        // null. A missing virtualProduct only leaves that part null.
        JSONObject d = o.getJSONObject("dataProduct");
        JSONObject v = o.optJSONObject("virtualProduct");
        ArrayList<ProductAssembly> assemblies = new ArrayList<>();
        JSONArray a = list(o, "productAssemblies");
        for (int n = 0; n < a.length(); n++) {
            JSONObject pa = a.getJSONObject(n);
            // Each selectedProduct is parsed by this same method, so a nested product follows the
            // same rules and can carry its own assemblies. An entry without a step gets a null
            // step.
            assemblies.add(new ProductAssembly(step(pa.optJSONObject("assemblyWizardStep")), product(pa.getJSONObject("selectedProduct"))));
        }
        return new Product(dataProduct(d), v == null ? null : virtualProduct(v), assemblies);
    }

    static VirtualProduct virtualProduct(JSONObject o) throws JSONException {
        JSONObject m = o.optJSONObject("mesh");
        ArrayList<VirtualProductMaterial> materials = new ArrayList<>();
        JSONArray a = list(o, "virtualProductMaterials");
        for (int n = 0; n < a.length(); n++) {
            JSONObject vpm = a.getJSONObject(n);
            JSONObject d = vpm.getJSONObject("dataVirtualProductMaterial");
            // The int indexes are narrowed to byte, so a value outside -128..127 wraps; for
            // example, 200 becomes -56. Missing scales here read as 0, not 1 as in material().
            materials.add(new VirtualProductMaterial(new DataVirtualProductMaterial(i(d, "id"), s(d, "groupId"),
                    (byte) i(d, "materialIndex"), (byte) i(d, "meshIndex"), s(d, "virtualProductVcn"), i(d, "pluginId"),
                    s(d, "macName"), f(d, "scaleX"), f(d, "scaleY"), f(d, "offsetX"), f(d, "offsetY"),
                    f(d, "detailScaleX"), f(d, "detailScaleY"), f(d, "detailOffsetX"), f(d, "detailOffsetY")),
                    material(vpm.optJSONObject("material"))));
        }
        // The wizard stays null when the key is absent, but an assemblyWizard object with no steps
        // gives a wizard with an empty list.
        AssemblyWizard wizard = null;
        JSONObject w = o.optJSONObject("assemblyWizard");
        if (w != null) {
            ArrayList<AssemblyWizardStep> steps = new ArrayList<>();
            JSONArray sa = list(w, "assemblyWizardSteps");
            for (int n = 0; n < sa.length(); n++) steps.add(step(sa.getJSONObject(n)));
            wizard = new AssemblyWizard(steps);
        }
        // A mesh object whose asset and material are both missing still yields a Mesh holding two
        // nulls.
        return new VirtualProduct(m == null ? null : new Mesh(asset(m.optJSONObject("asset")), material(m.optJSONObject("material"))),
                materials, wizard);
    }

    static Asset asset(JSONObject o) throws JSONException {
        // Null in gives null out, so callers can pass optJSONObject results straight through.
        if (o == null) return null;
        JSONObject d = o.optJSONObject("dataAsset");
        ArrayList<AssetVariant> variants = new ArrayList<>();
        JSONArray a = list(o, "variants");
        for (int n = 0; n < a.length(); n++) variants.add(new AssetVariant(s(a.getJSONObject(n), "id")));
        // A missing dataAsset gives a DataAsset with an empty vcn rather than null.
        return new Asset(new DataAsset(d == null ? "" : s(d, "vcn")), variants);
    }

    static Material material(JSONObject o) throws JSONException {
        if (o == null) return null;
        JSONObject d = o.optJSONObject("dataMaterial");
        // A missing dataMaterial is replaced by an empty object, so every field below takes its
        // default instead of throwing.
        if (d == null) d = new JSONObject();
        ArrayList<MaterialTexture> textures = new ArrayList<>();
        JSONArray a = list(o, "materialTextures");
        for (int n = 0; n < a.length(); n++) {
            // Each texture entry must hold a texture object, or getJSONObject throws; only the
            // asset of that object is read.
            textures.add(new MaterialTexture(new Texture(asset(a.getJSONObject(n).getJSONObject("texture").optJSONObject("asset")))));
        }
        ArrayList<DataMaterialProperty> properties = new ArrayList<>();
        JSONArray p = list(o, "materialProperties");
        for (int n = 0; n < p.length(); n++) {
            JSONObject q = p.getJSONObject(n);
            // Each property gets its list position as id and this material's vcn. For example, the
            // first property of a material with vcn "m1" starts (0, "m1", ...).
            properties.add(new DataMaterialProperty(n, s(d, "vcn"), s(q, "name"), s(q, "nameValue"), s(q, "valueType")));
        }
        // Missing scales default to 1 and missing offsets to 0. renderQueue, platform and shader
        // are narrowed to byte like the indexes in virtualProduct.
        DataMaterial dataMaterial = new DataMaterial(s(d, "vcn"), (byte) i(d, "renderQueue"), s(d, "globalIlluminationFlags"),
                (byte) i(d, "platform"), (byte) i(d, "shader"), f(d, "scaleX", 1), f(d, "scaleY", 1), f(d, "offsetX"),
                f(d, "offsetY"), f(d, "detailScaleX", 1), f(d, "detailScaleY", 1), f(d, "detailOffsetX"), f(d, "detailOffsetY"));
        return new Material(asset(o.optJSONObject("asset")), dataMaterial, textures, properties);
    }

    static AssemblyWizardStep step(JSONObject o) throws JSONException {
        if (o == null) return null;
        // A step must carry dataAssemblyWizardStep, and each mount point must carry
        // dataAssemblyWizardStepMountPoint; every other part falls back to a default.
        JSONObject d = o.getJSONObject("dataAssemblyWizardStep");
        ArrayList<Mac> macs = new ArrayList<>();
        JSONArray a = list(o, "macs");
        for (int n = 0; n < a.length(); n++) macs.add(new Mac(s(a.getJSONObject(n), "name")));
        ArrayList<MountPoint> mountPoints = new ArrayList<>();
        JSONArray m = list(o, "mountPoints");
        for (int n = 0; n < m.length(); n++) {
            JSONObject mp = m.getJSONObject(n);
            JSONObject p = mp.getJSONObject("dataAssemblyWizardStepMountPoint");
            ArrayList<DataConnectorType> compatible = new ArrayList<>();
            JSONArray c = list(mp, "compatibleConnectorTypes");
            // Compatible connector entries are read with getJSONObject, so a non-object entry
            // throws, whereas a missing connectorType just gives null.
            for (int k = 0; k < c.length(); k++) compatible.add(connector(c.getJSONObject(k)));
            ArrayList<ComposeSurfaceBounds> bounds = new ArrayList<>();
            JSONArray b = list(mp, "composeSurfaceBounds");
            for (int k = 0; k < b.length(); k++) {
                JSONObject q = b.getJSONObject(k);
                bounds.add(new ComposeSurfaceBounds(f(q, "minX"), f(q, "maxX"), f(q, "minZ"), f(q, "maxZ")));
            }
            mountPoints.add(new MountPoint(new DataAssemblyWizardStepMountPoint(f(p, "positionX"), f(p, "positionY"),
                    f(p, "positionZ"), f(p, "eulerX"), f(p, "eulerY"), f(p, "eulerZ"), i(p, "connectorRelationship")),
                    connector(mp.optJSONObject("connectorType")), compatible, bounds));
        }
        // A missing defaultVcn becomes the text "null" and a missing visible flag becomes true;
        // these are the only defaults here that differ from the helpers'.
        return new AssemblyWizardStep(new DataAssemblyWizardStep(i(d, "id"), d.optString("defaultVcn", "null"),
                d.optBoolean("visible", true), b(d, "isMaterialSwap"), s(d, "stepType")), macs, mountPoints);
    }

    static DataConnectorType connector(JSONObject o) {
        return o == null ? null : new DataConnectorType(i(o, "id"), s(o, "name"));
    }

    static DataProduct dataProduct(JSONObject o) {
        // Each DataProduct field comes from the key of the same name with the helper defaults. The
        // argument order must match the constructor's parameters exactly, since many neighbouring
        // parameters share a type.
        return new DataProduct(s(o, "clientId"), s(o, "productId"), s(o, "clientProductId"), s(o, "clientSku"),
                s(o, "virtualProductVcn"), s(o, "name"), s(o, "descr"), f(o, "price"), s(o, "productType"), i(o, "state"),
                i(o, "popularity"), s(o, "dimensions"), s(o, "color"), b(o, "buyable"), s(o, "mfrNumber"),
                s(o, "mfrColor"), s(o, "sqFootage"), s(o, "pricePerSqFoot"), s(o, "brand"), s(o, "finish"), s(o, "url"),
                f(o, "rating"),
                s(o, "defAttrName1"), s(o, "defAttrValue1"), s(o, "defActionId1"), s(o, "defAttrMetadata1"),
                s(o, "defAttrName2"), s(o, "defAttrValue2"), s(o, "defActionId2"), s(o, "defAttrMetadata2"),
                s(o, "defAttrName3"), s(o, "defAttrValue3"), s(o, "defActionId3"), s(o, "defAttrMetadata3"),
                s(o, "defAttrName4"), s(o, "defAttrValue4"), s(o, "defActionId4"), s(o, "defAttrMetadata4"),
                s(o, "defAttrName5"), s(o, "defAttrValue5"), s(o, "defActionId5"), s(o, "defAttrMetadata5"),
                s(o, "defAttrName6"), s(o, "defAttrValue6"), s(o, "defActionId6"), s(o, "defAttrMetadata6"),
                f(o, "length"), f(o, "width"), f(o, "height"), i(o, "approvedPlatforms"), i(o, "targetPlatforms"),
                f(o, "rModelSpaceBoundsCenterX"), f(o, "rModelSpaceBoundsCenterY"), f(o, "rModelSpaceBoundsCenterZ"),
                f(o, "rModelSpaceBoundsSizeX"), f(o, "rModelSpaceBoundsSizeY"), f(o, "rModelSpaceBoundsSizeZ"),
                f(o, "modelSpaceBoundsDeltaXPositive"), f(o, "modelSpaceBoundsDeltaXNegative"),
                f(o, "modelSpaceBoundsDeltaYPositive"), f(o, "modelSpaceBoundsDeltaYNegative"),
                f(o, "modelSpaceBoundsDeltaZPositive"), f(o, "modelSpaceBoundsDeltaZNegative"),
                s(o, "rMac"), i(o, "rComposeSurfaceId"), b(o, "includeInBoundsCalc"), b(o, "isArCompatible"),
                b(o, "isSearchable"));
    }

    static JSONArray list(JSONObject o, String key) {
        // optJSONArray returns null both for a missing key and for a value that is not an array;
        // both cases become a new empty array.
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /**
     * These helpers do not throw: an absent key, or a value org.json cannot convert, gives the
     * fallback.
     */
    static String s(JSONObject o, String key) { return o.optString(key, ""); }

    static int i(JSONObject o, String key) { return o.optInt(key, 0); }

    static boolean b(JSONObject o, String key) { return o.optBoolean(key, false); }

    static float f(JSONObject o, String key) { return f(o, key, 0); }

    /**
     * The value is read as a double and then cast, so it keeps only float precision.
     */
    static float f(JSONObject o, String key, float fallback) { return (float) o.optDouble(key, fallback); }
}
