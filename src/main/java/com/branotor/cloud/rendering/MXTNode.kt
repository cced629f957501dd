/*
 * A scene-graph node for a 3D product. It holds a parent/children tree, a local transform
 * (position, rotation, scale) and a cached world position that the setters keep in sync, plus an
 * optional renderer, blob shadow, bounding box and connector data. Drawing walks the tree
 * depth-first and composes each parent's position, rotation and scale into every child's transform
 * before rendering, optionally with a replacement shader program. The companion factory builds a
 * node from a cached product binary: it reads the bounds, resolves each assembly wizard step to a
 * child product placed at every mount point with X mirrored, collects material swaps for the
 * renderer, and records connectors with their composable surface planes. Cleanup detaches the
 * whole subtree.
 */
package com.branotor.cloud.rendering

import com.branotor.VisualCommerceCPP.AssemblyWizardStep
import com.branotor.VisualCommerceCPP.DataConnectorType
import com.branotor.VisualCommerceCPP.Material
import com.branotor.VisualCommerceCPP.Product
import com.branotor.VisualCommerceCPP.VirtualProductMaterial
import com.branotor.cloud.assets.MXTBinaryManager
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.product.MXTProduct
import glm_.glm
import glm_.quat.Quat
import glm_.vec2.Vec2
import glm_.vec3.Vec3
import java.util.UUID

/**
 * The id also acts as a tag: ids starting with "blobplane" are filtered out of drawing and product
 * listings. The constructor stores the parent without recomputing positions, which are still zero
 * at that point.
 */
class MXTNode(val id: String, parent: MXTNode?) {
    internal val productInfo = MXTProduct()
    var renderer: MXTRenderer? = null

    /**
     * Built during construction, so it sees only the particles that MXTParticleSystem holds when
     * this node is created.
     */
    var particleAnimation = ParticleAnimation(this)

    /**
     * List order is drawing order. The list is filled by AddChildNode and emptied by
     * CleanupChildren.
     */
    var children: MutableList<MXTNode> = mutableListOf()
    var parent: MXTNode? = parent

    private var _worldPosition = Vec3()
    /**
     * Setting the world position recomputes the local position relative to the parent. With no
     * parent, local and world are the same vector.
     */
    var worldPosition: Vec3
        get() = _worldPosition
        set(position) {
            _worldPosition = position
            _localPosition = when (val parent = this.parent) {
                null -> _worldPosition
                getRootNode() -> _worldPosition
                else -> inverseTransformPoint(parent, _worldPosition)
            }
        }
    private var _localPosition = Vec3()
    /**
     * Setting the local position recomputes the cached world position from the parent's world
     * position, rotation and scale. It is the exact counterpart of inverseTransformPoint.
     */
    var localPosition: Vec3
        get() = _localPosition
        set(position) {
            _localPosition = position

            val parent = this.parent
            _worldPosition = when (parent) {
                null -> { _localPosition }
                getRootNode() -> { _localPosition }
                else -> {
                    // Example: parent at (10,0,0) with identity rotation and scale 2, local
                    // (1,0,0) gives world 10 + 1·2 = 12, i.e. (12,0,0).
                    parent.worldPosition + (parent.localRotation * (_localPosition * parent.localScale))
                }
            }
        }
    var localRotation: Quat = Quat()
        set(value) {
            // The field is assigned before the loop so that each child's localPosition setter
            // reads the new rotation when it recomputes its world position.
            field = value

            // update all children (positions will change because rotation changed)
            children.forEach {
                // Only children with a non-empty sku get their cached world position refreshed
                // here.
                if (it.productInfo.sku.isNotEmpty() ){
                    it.localPosition = it.localPosition
                }
            }
        }
    var localScale: Vec3 = Vec3(1)
    var blobPlane: MXTNode? = null
    var blobShadow: MXTBlobShadow? = null
    var showShadow = true

    private fun DrawChildNodes(campos: Vec3, camRotation: Quat, parentPosition: Vec3, parentRotation: Quat, parentScale: Vec3, viewmtx: FloatArray, projmtx: FloatArray, rotamount: Float) {
        // Iterates over a copy, so changes to children during a draw do not disturb this loop.
        this.children.toList().forEach {
            // blob planes are skipped when this node hangs under a parent that is not a BASE node
            if (it.id.startsWith("blobplane") && this.parent?.id?.startsWith("BASE") == false) return@forEach
            it.DrawNode(campos, camRotation, parentPosition, parentRotation, parentScale, viewmtx, projmtx, rotamount)
        }
    }

    private fun DrawChildNodesWithReplacementShader(campos: Vec3, parentPosition: Vec3, parentRotation: Quat, parentScale: Vec3, viewmtx: FloatArray, projmtx: FloatArray, rotamount: Float, replacementProgramID: Int?) {
        this.children.forEach {
            it.DrawNodeWithReplacementShader(campos, parentPosition, parentRotation, parentScale, viewmtx, projmtx, rotamount, replacementProgramID)
        }
    }

    private fun getRootNode(): MXTNode? = parent?.getRootNodeHelper()
    private fun getRootNodeHelper(): MXTNode? = parent?.getRootNodeHelper()

    /**
     * Projects the offset from the node onto the node's rotated unit axes, then divides by the
     * node's scale. With identity rotation and unit scale this is just worldPoint minus the node's
     * world position.
     */
    private fun inverseTransformPoint(node: MXTNode, worldPoint: Vec3): Vec3 {
        val localPoint = worldPoint - node.worldPosition
        val result = Vec3()
        result.x = localPoint.dot((node.localRotation * Vec3(1, 0, 0)).normalize())
        result.y = localPoint.dot((node.localRotation * Vec3(0, 1, 0)).normalize())
        result.z = localPoint.dot((node.localRotation * Vec3(0, 0, 1)).normalize())
        // Scaled example: node at (10,0,0), scale 2, world point (12,0,0) gives offset (2,0,0),
        // then (1,0,0). The localPosition setter maps that back to (12,0,0).
        return result / node.localScale
    }

    /**
     * The child is added first and then reparented. SetParentNode keeps the child's world position
     * and rewrites its local position to fit the new parent.
     */
    internal fun AddChildNode(childNode: MXTNode) {
        children.add(childNode)
        childNode.SetParentNode(this)
    }

    /**
     * Filled from the product binary in CreateWithProduct and used to build the bounding box.
     */
    var modelSpaceBoundsCenter = Vec3()
    var modelSpaceBoundsSize = Vec3()

    var lifted = false
    var liftAmount = 0f

    /**
     * Only created when CreateWithProduct is called with drawbbox set. Without it, RayIntersect
     * returns null and DrawBoundingBox draws nothing.
     */
    var boundingBox: MXTBoundingBox? = null

    internal fun AddRenderer(renderer: MXTRenderer?) {
        this.renderer = renderer
    }

    /**
     * Recursive: every descendant is cleaned before the list is cleared, and this node is detached
     * from its parent.
     */
    internal fun Cleanup() {
        CleanupChildren()
        renderer = null
        parent = null
    }

    private fun CleanupChildren() {
        children.forEach { child -> child.Cleanup() }
        children.clear()
    }

    internal fun ClearRenderer() {
        renderer = null
    }

    /**
     * Uses the same transform composition as DrawNode, but draws only this node's box and does not
     * recurse.
     */
    internal fun DrawBoundingBox(parentPosition: Vec3, parentRotation: Quat, parentScale: Vec3, viewmtx: FloatArray, projmtx: FloatArray) {
        val scale = localScale * parentScale
        val rotation = parentRotation * localRotation
        val position = parentPosition + (parentRotation * (localPosition * parentScale))
        boundingBox?.draw(position, rotation, scale, viewmtx, projmtx)
    }

    internal fun DrawNode(
            campos: Vec3,
            camRotation: Quat,
            parentPosition: Vec3,
            parentRotation: Quat,
            parentScale: Vec3,
            viewmtx: FloatArray,
            projmtx: FloatArray,
            rotamount: Float) {
        // Scales multiply and rotations chain. The local position is scaled and rotated by the
        // parent's values and then offset by the parent's position. Example: parent at (5,0,0),
        // identity rotation, scale 2, local (1,0,0) gives (7,0,0).
        val scale = localScale * parentScale
        val rotation = parentRotation * localRotation
        val position = parentPosition + (parentRotation * (localPosition * parentScale))
        renderer?.Render(campos, position, rotation, scale, viewmtx, projmtx, rotamount, null)

        // The shadow and particles are drawn only once rotamount reaches 3, the reveal percentage
        // is full and this node has a blob shadow.
        if (rotamount >= 3f && MXTProductRevealer.REVEALPERCENT >= 1f && blobShadow != null) {
            // If the parent has shadows turned off, this node's shadow and particles are skipped,
            // but its children are still drawn before returning.
            if (parent?.showShadow == false) {
                this.DrawChildNodes(campos, camRotation, position, rotation, scale, viewmtx, projmtx, rotamount)
                return
            }

            blobShadow?.Render(campos, position, rotation, scale, viewmtx, projmtx, rotamount)

            // Static particles keep being drawn until every particle in this node's snapshot is
            // marked complete. They are placed with parentPosition, not this node's composed
            // position.
            if(!particleAnimation.isAnimationComplete()) {
                MXTParticleSystem.drawStaticParticles(parentPosition, camRotation, projmtx, viewmtx, this)
            }
        }
        this.DrawChildNodes(campos, camRotation, position, rotation, scale, viewmtx, projmtx, rotamount)
    }

    /**
     * Same transform composition as DrawNode, but no shadows or particles. Its children pass
     * through no blob-plane filter.
     */
    internal fun DrawNodeWithReplacementShader(
            campos: Vec3,
            parentPosition: Vec3,
            parentRotation: Quat,
            parentScale: Vec3,
            viewmtx: FloatArray,
            projmtx: FloatArray,
            rotamount: Float,
            replacementProgramID: Int?) {
        val scale = localScale * parentScale
        val rotation = parentRotation * localRotation
        val position = parentPosition + (parentRotation * (localPosition * parentScale))
        renderer?.Render(campos, position, rotation, scale, viewmtx, projmtx, rotamount, replacementProgramID)
        this.DrawChildNodesWithReplacementShader(campos, position, rotation, scale, viewmtx, projmtx, rotamount, replacementProgramID)
    }

    internal fun RayIntersect(raystart: Vec3, raydirection: Vec3): Float? {
        // Stays null if there is no bounding box or no triangle is hit. Otherwise it ends as the
        // smallest hit distance.
        var closestintersectdistance: Float? = null
        boundingBox?.let {
            // the bounding box is made of 12 triangles
            for (trinum in 0 until 12) {
                // Triangles are transformed with this node's own cached world position, rotation
                // and scale, not with values composed from its ancestors.
                val verts: Array<Vec3> = it.GetTransformedTriangle(trinum, this.worldPosition, this.localRotation, this.localScale)
                val intersectdistance = MXT_GLSurfaceView.intersectobj.intersectRayTriangle(raystart, raydirection, verts[0], verts[1], verts[2], Vec2(1))

                if (intersectdistance != null) {
                    if (closestintersectdistance == null) {
                        closestintersectdistance = intersectdistance
                    } else if (intersectdistance < closestintersectdistance) {
                        closestintersectdistance = intersectdistance
                    }
                }
            }
        }

        return closestintersectdistance
    }

    /**
     * Reassigning worldPosition to itself runs its setter, so the node keeps its place in the
     * world and its local position becomes relative to the new parent.
     */
    internal fun SetParentNode(parent: MXTNode?) {
        this.parent = parent
        this.worldPosition = this.worldPosition //recalculate this based on the parent
    }

    /**
     * Pre-order depth-first, and blob-plane subtrees are skipped entirely. Example: children A
     * (holding A1), blobplane1 and B give [A, A1, B].
     */
    internal fun getAllChildProductNodes() : List<MXTNode>{
        val nodes = mutableListOf<MXTNode>()
        this.children.forEach {
            if (it.id.startsWith("blobplane")) return@forEach
            nodes.add(it)
            nodes.addAll(it.getAllChildProductNodes())
        }
        return nodes.toList()
    }

    internal val productConnectors: MutableList<MXTProductConnector> = mutableListOf()
    /**
     * Flattens the planes of every connector, in connector order and then plane order.
     */
    internal fun getComposableSurfacePlanes(): Array<ComposableSurfacePlane> {
        val retVal : MutableList<ComposableSurfacePlane> = mutableListOf()
        this.productConnectors.forEach {
            retVal.addAll(it.planes)
        }
        return retVal.toTypedArray()
    }

    class ParticleAnimation(val node: MXTNode) {
        /**
         * Each particle maps to whether it has finished for this node.
         */
        private val particlesComplete: MutableMap<MXTParticle, Boolean> = mutableMapOf()

        init {
            MXTParticleSystem.particles.forEach {
                particlesComplete[it] = false
            }
        }

        /**
         * True when all entries are true, and also when the map is empty.
         */
        fun isAnimationComplete(): Boolean {
            particlesComplete.forEach {
                if (!it.value) {
                    return false
                }
            }
            return true
        }

        /**
         * Particles missing from the construction-time snapshot are ignored rather than added.
         */
        fun setParticleAsComplete(particle: MXTParticle) {
            if (particlesComplete.keys.contains(particle)) {
                particlesComplete[particle] = true
            }
        }
    }

    companion object {
        /**
         * Returns null if the product is not cached. If the binary is missing, it returns a bare
         * node with zero bounds and no renderer. Child nodes are built recursively without
         * bounding boxes.
         */
        internal fun CreateWithProduct(pid: String, product: MXTProduct? = null, drawbbox: Boolean = false): MXTNode? {
            // Material swaps keyed by the vcn of the base material, so a later step swapping the
            // same material replaces an earlier entry. The map is handed to the renderer.
            var map = hashMapOf<String, Pair<VirtualProductMaterial, Material>>()
            if (!MXTProductManager.isProductCached(pid)) return null

            // A random UUID is appended so that several nodes for the same product get distinct
            // ids.
            val node = MXTNode(pid + UUID.randomUUID(), null)
            val productbuffer = MXTBinaryManager.GetMXTProductBinary(pid)
            if (productbuffer != null) {
                node.modelSpaceBoundsCenter = Vec3(productbuffer.dataProduct.rModelSpaceBoundsCenterX, productbuffer.dataProduct.rModelSpaceBoundsCenterY, productbuffer.dataProduct.rModelSpaceBoundsCenterZ)
                node.modelSpaceBoundsSize = Vec3(productbuffer.dataProduct.rModelSpaceBoundsSizeX, productbuffer.dataProduct.rModelSpaceBoundsSizeY, productbuffer.dataProduct.rModelSpaceBoundsSizeZ)
                if (drawbbox) node.boundingBox = MXTBoundingBox(node.modelSpaceBoundsCenter, node.modelSpaceBoundsSize)
                var wizardSteps = productbuffer.virtualProduct?.assemblyWizard?.assemblyWizardSteps

                wizardSteps?.let { assemblyWizardSteps ->
                    for (assemblyWizardStep in productbuffer.virtualProduct.assemblyWizard.assemblyWizardSteps) {
                        assemblyWizardStep.let { step ->
                            if (step.mountPoints != null && step.mountPoints.size > 0) {
                                // If no variant is accepted below, vcn stays null and the step
                                // adds no child nodes, though its connectors are still recorded.
                                var vcn: String? = null
                                var childProduct: MXTProduct? = null
                                run lit@{
                                    productbuffer.productAssemblies?.let { productAssemblies ->
                                        var selectedVcn: String = ""
                                        // Runs at least once even for an empty assembly list, so
                                        // the step's default vcn can still be tried. It is skipped
                                        // when productAssemblies is null, and the first accepted
                                        // result ends it.
                                        for (assembly in productAssemblies.ifEmpty { listOf(null) }) {
                                            for (stepAssembly in productAssemblies) {
                                                if (stepAssembly.assemblyWizardStep?.dataAssemblyWizardStep?.id==step.dataAssemblyWizardStep?.id){
                                                    // Takes the selected product of the assembly whose
                                                    // wizard step id matches this step, unless that
                                                    // product id is the text "null" in any letter case.
                                                    if(stepAssembly.selectedProduct?.dataProduct?.productId?.equals("null", true) == false) {
                                                        selectedVcn = stepAssembly.selectedProduct.dataProduct.productId
                                                        break
                                                    }
                                                }
                                            }

                                            // Falls back to the step's default vcn when no
                                            // assembly supplied a selection.
                                            if(selectedVcn.isEmpty()) {
                                                if(step.dataAssemblyWizardStep?.defaultVcn?.equals("null", true) == false){
                                                    selectedVcn = step.dataAssemblyWizardStep.defaultVcn
                                                }
                                            }
                                            val result = MXTProductManager.customCompare(product, step, selectedVcn)

                                            // An empty result or the literal "null" counts as no
                                            // match, so the loop goes on.
                                            if (result.first.isNotEmpty() && result.first != "null") {
                                                vcn = result.first
                                                childProduct = MXTProductManager.cascadingOperation(product?.configurationData, result.second, step)
                                                // The material swap runs only when both the base
                                                // product and the chosen product have virtual
                                                // product materials.
                                                if(step.dataAssemblyWizardStep.isMaterialSwap) {
                                                    val ptModel = result.first
                                                    productbuffer.virtualProduct?.virtualProductMaterials?.let {
                                                        if (it.size > 0) {
                                                            val ptProductBinary = MXTBinaryManager.GetMXTProductBinary(ptModel)
                                                            ptProductBinary?.takeIf { it.virtualProduct?.virtualProductMaterials?.isNotEmpty() == true }?.let { ptProduct ->
                                                                val selectedMaterial = materialSwap(productbuffer, ptProduct, step)
                                                                selectedMaterial?.let {pair->
                                                                    map.put(pair.second.asset.dataAsset.vcn, pair)
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                break
                                            }
                                        }
                                    }
                                }

                                if(vcn != null) {
                                    // Each mount point gets its own child node of the same
                                    // product, so a step with three mount points adds three
                                    // copies.
                                    for (point in step.mountPoints) {
                                        MXTNode.CreateWithProduct(vcn, childProduct)?.let { childnode ->
                                            childnode.localPosition = Vec3(-point.dataAssemblyWizardStepMountPoint.positionX, point.dataAssemblyWizardStepMountPoint.positionY, point.dataAssemblyWizardStepMountPoint.positionZ)
                                            val qo = glm.angleAxis(glm.radians(-point.dataAssemblyWizardStepMountPoint.eulerZ), Vec3(0, 0, 1))
                                            val qp = glm.angleAxis(glm.radians(point.dataAssemblyWizardStepMountPoint.eulerX), Vec3(1, 0, 0))
                                            // Negating X together with the Y and Z angles mirrors
                                            // the mount pose across the YZ plane, since an X
                                            // rotation is unchanged by that mirror. The product
                                            // Z·Y·X applies the X rotation to a vector first.
                                            childnode.localRotation = qo * glm.angleAxis(glm.radians(-point.dataAssemblyWizardStepMountPoint.eulerY), Vec3(0, 1, 0)) * qp
                                            // The child is still parentless here, so its world
                                            // position equals the mount position. AddChildNode
                                            // then re-derives the local position against this
                                            // node, which at this point sits at the origin with
                                            // identity rotation and unit scale, so the value is
                                            // unchanged.
                                            childnode.localScale = Vec3(1)
                                            node.AddChildNode(childnode)
                                        }
                                    }
                                }

                                // Runs whether or not a child product was found, recording one
                                // connector for each mount point that has a connector type.
                                point@for (mountPoint in step.mountPoints) {
                                    if (mountPoint.connectorType != null) {
                                        val type = DataConnectorType(mountPoint.connectorType.id, mountPoint.connectorType.name)
                                        val compatibleTypes = mutableListOf<DataConnectorType>()
                                        for (t in mountPoint.compatibleConnectorTypes) {
                                            compatibleTypes.add(DataConnectorType(t.id, t.name))
                                        }
                                        // Throws if the stored relationship is not 0 to 3, because
                                        // fromInt uses first with a predicate.
                                        val relationship = MXTProductConnector.ConnectorRelationship.fromInt(mountPoint.dataAssemblyWizardStepMountPoint.connectorRelationship)
                                        // X is mirrored as for the children above, bounds included.
                                        val mpPosition = Vec3(-mountPoint.dataAssemblyWizardStepMountPoint.positionX, mountPoint.dataAssemblyWizardStepMountPoint.positionY, mountPoint.dataAssemblyWizardStepMountPoint.positionZ)
                                        val connector = MXTNode.MXTProductConnector(mpPosition, type, compatibleTypes.toTypedArray(), relationship)

                                        if(mountPoint.composeSurfaceBounds!= null) {
                                            for (bounds in mountPoint.composeSurfaceBounds) {
                                                // Mirroring swaps the ends of the range: x bounds
                                                // from 1 to 3 become -3 to -1.
                                                val minX = -bounds.maxX
                                                val maxX = -bounds.minX
                                                val minZ = bounds.minZ
                                                val maxZ = bounds.maxZ
                                                val composableSurfacePlane = MXTNode.ComposableSurfacePlane(mpPosition, minX, maxX, minZ, maxZ, node, connector)
                                                connector.planes.add(composableSurfacePlane)
                                            }
                                        }
                                        node.productConnectors.add(connector)
                                    }
                                }
                            }
                        }
                    }
                }

                // Built from the product binary together with any material swaps collected over
                // all the steps.
                val renderer = MXTRenderer.GetMXTRenderer(productbuffer, map)
                node.AddRenderer(renderer)
            }

            return node
        }

        // pairs the first material of the swap product with the base material whose vcn matches one of the step's MACs
        private fun materialSwap(productDetails: Product, resultsIRK: Product, step: AssemblyWizardStep): Pair<VirtualProductMaterial, Material>? {
            // Vcns of base materials whose MAC name, minus one trailing "*", appears inside any of
            // the step's MAC names. Example: macName "Seat*" gives key "Seat", which matches a MAC
            // named "SeatFabric".
            val valueList: MutableList<String> = ArrayList()
            val listOfMainMaterials: List<VirtualProductMaterial> = productDetails.virtualProduct.virtualProductMaterials
            for (vpm in listOfMainMaterials) {
                var key: String = vpm.dataVirtualProductMaterial.macName
                // Materials without a MAC name can never match.
                if (key.isEmpty()) {
                    continue
                }
                if (key.endsWith("*")) {
                    key = key.substring(0, key.length - 1)
                }
                for (mac in step.getMACs()) {
                    val str: String = mac.name
                    // Substring match, and the first matching MAC is enough for each material.
                    if (str.contains(key)) {
                        val ime: String = vpm.material.asset.dataAsset.vcn
                        valueList.add(ime)
                        break
                    }
                }
            }

            val listOfSwapableMaterials: List<VirtualProductMaterial> = resultsIRK.virtualProduct.virtualProductMaterials
            // first() would throw on an empty list. The takeIf check before the call rules that
            // out.
            val swapMaterial = listOfSwapableMaterials.first()
            for (vpm in listOfMainMaterials) {
                val material = vpm.material
                val value = material.asset.dataAsset.vcn
                // Returns the first base material, in list order, whose vcn contains any recorded
                // vcn. If nothing was recorded, the result is null.
                for (ime in valueList) {
                    if (value.contains(ime)) {
                        return Pair(swapMaterial, material)
                    }
                }
            }
            return null
        }
    }
    /**
     * One connector per mount point: its mirrored position, its own type, the types it accepts and
     * its role in parent/child matching.
     */
    class MXTProductConnector(val mpPosition: Vec3, var connectorType: DataConnectorType, var compatibleTypes: Array<DataConnectorType>, var relationship: ConnectorRelationship) {
        enum class ConnectorRelationship(value: Int) {
            NONE(0),
            PARENT(1),
            CHILD(2),
            SIBLING(3);

            val value: Int = value
            companion object {
                /**
                 * Linear search over the four values. A value with no entry throws
                 * NoSuchElementException.
                 */
                fun fromInt(value: Int) = ConnectorRelationship.values().first { it.value == value }
            }
        }
        val planes: MutableList<ComposableSurfacePlane> = mutableListOf()


        /**
         * Only a CHILD connector can attach, only to a PARENT connector, and only when one of the
         * parent's compatible types has the same name as this connector's type. All other pairings
         * return false.
         */
        internal fun canConnectTo(potentialParentConnector: MXTProductConnector): Boolean {
            if (this.relationship == ConnectorRelationship.CHILD && potentialParentConnector.relationship == ConnectorRelationship.PARENT) {
                potentialParentConnector.compatibleTypes.forEach {
                    if(it.getName() == connectorType.getName()) return true
                }
            }
            return false
        }
    }

    class ComposableSurfacePlane(private val mpPosition: Vec3, private val minX: Float, private val maxX: Float, private val minZ: Float, private val maxZ: Float, val parentNode: MXTNode, val parentConnector: MXTProductConnector) {
        fun getCenter(): Vec3 {
            // Centre is the mount point plus the midpoint of the bounds, rotated by the parent's
            // local rotation and offset by its world position. Example: mount point (1,0,2), x
            // from -1 to 3 and z from 0 to 4 give local (2,0,4).
            val localPoint = Vec3(mpPosition.x + ((minX + maxX) / 2f), mpPosition.y , mpPosition.z + ((minZ + maxZ) / 2f))
            val worldPoint = parentNode.localRotation * localPoint + parentNode.worldPosition
            return worldPoint
        }

        /**
         * Half-sizes of the plane, with Y held at 0.001 so the plane stays very thin. Example: x
         * from -1 to 3 gives 2.
         */
        fun getExtents(): Vec3 {
            return Vec3(
                    (maxX - minX) / 2f,
                    0.001f,
                    (maxZ - minZ) / 2f
            )
        }

        /**
         * The corners run (minX,minZ), (minX,maxZ), (maxX,maxZ), (maxX,minZ), a loop around the
         * rectangle. Like getCenter, this uses only the parent node's own rotation and world
         * position, not its scale.
         */
        fun getWorldPoints(): Array<Vec3> {
            return arrayOf(
                    parentNode.localRotation * Vec3(mpPosition.x + minX, mpPosition.y , mpPosition.z + minZ) + parentNode.worldPosition,
                    parentNode.localRotation * Vec3(mpPosition.x + minX, mpPosition.y , mpPosition.z + maxZ) + parentNode.worldPosition,
                    parentNode.localRotation * Vec3(mpPosition.x + maxX, mpPosition.y , mpPosition.z + maxZ) + parentNode.worldPosition,
                    parentNode.localRotation * Vec3(mpPosition.x + maxX, mpPosition.y , mpPosition.z + minZ) + parentNode.worldPosition
            )
        }
    }

    /**
     * True as soon as any connector has the PARENT relationship. A node without connectors returns
     * false.
     */
    fun isAPotentialParentNode() : Boolean {
        productConnectors.forEach {
            if (it.relationship == MXTNode.MXTProductConnector.ConnectorRelationship.PARENT)
                return true
        }

        return false
    }
}
