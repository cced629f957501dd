/*
 * Exercises MXTNode's transform hierarchy, product-node listing, connector matching and composable
 * surface planes without a renderer. The first test shows that a child added with a world position
 * keeps it, and that local offsets are scaled, turned and moved by the parent. Turning the parent
 * moves "legs", which has a sku, but leaves "cushion" where it stood. The second test checks that
 * nodes named blobplane1 are left out of product lists, that a CHILD connector fits only a PARENT
 * connector listing its type, and that a node counts as a potential parent once it has a
 * connector. The third loads a table with a mount point through the binary cache and checks that
 * its surface is mirrored in x.
 */
package com.branotor.cloud.rendering

import com.branotor.VisualCommerceCPP.BinaryReader
import com.branotor.VisualCommerceCPP.DataConnectorType
import com.branotor.cloud.assets.MXTBinaryManager
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.rendering.MXTNode.MXTProductConnector.ConnectorRelationship
import glm_.glm
import glm_.quat.Quat
import glm_.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MXTNodeTest {
    /**
     * Vectors are compared by distance with a 0.0001 tolerance, since the rotations leave float
     * error.
     */
    private fun assertNear(expected: Vec3, actual: Vec3) = assertTrue("$expected != $actual", glm.distance(expected, actual) < 1e-4f)
    private val quarterTurn = Quat.angleAxis(glm.radians(90f), Vec3(0, 1, 0))

    @Test
    fun childrenFollowTheirParentsTransformAndKeepTheirWorldPlaceWhenAdopted() {
        val sofa = MXTNode("sofa", null)
        sofa.worldPosition = Vec3(1f, 0f, -2f)
        sofa.localRotation = quarterTurn
        val legs = MXTNode("legs", null)
        legs.productInfo.sku = "SKU200"
        val cushion = MXTNode("cushion", null)
        cushion.worldPosition = Vec3(1f, 0.5f, -4f)
        sofa.AddChildNode(legs)
        sofa.AddChildNode(cushion)
        // adopted where it stood: 2 m along the sofa's turned x axis, half a metre up
        assertNear(Vec3(2f, 0.5f, 0f), cushion.localPosition)
        assertNear(Vec3(1f, 0.5f, -4f), cushion.worldPosition)

        // local offsets are scaled, turned and moved by the parent
        sofa.localScale = Vec3(2f)
        legs.localPosition = Vec3(1f, 0f, 0f)
        // The local x offset of 1 is scaled to 2 and turned to (0, 0, -2), then added to the
        // sofa's (1, 0, -2), giving (1, 0, -4).
        assertNear(Vec3(1f, 0f, -4f), legs.worldPosition)
        // turning the parent carries the product children along; other children keep their world place
        sofa.localRotation = Quat()
        // Without the turn, the scaled offset (2, 0, 0) added to (1, 0, -2) gives (3, 0, -2).
        assertNear(Vec3(3f, 0f, -2f), legs.worldPosition)
        assertNear(Vec3(1f, 0.5f, -4f), cushion.worldPosition)
    }

    @Test
    fun productListsSkipBlobPlanesAndOnlyAChildConnectorFitsACompatibleParent() {
        val base = MXTNode("BASE", null)
        val table = MXTNode("table", null)
        val lamp = MXTNode("lamp", null)
        base.AddChildNode(table)
        table.AddChildNode(MXTNode("blobplane1", null).apply { AddChildNode(MXTNode("inside", null)) })
        table.AddChildNode(lamp)
        base.AddChildNode(MXTNode("chair", null))
        // The listing is depth first: table, then lamp under it, then chair. blobplane1 and its
        // child "inside" are both left out.
        assertEquals(listOf("table", "lamp", "chair"), base.getAllChildProductNodes().map { it.id })

        val top = DataConnectorType(1, "TableTop")
        val onTop = MXTNode.MXTProductConnector(Vec3(0f, 0.75f, 0f), top, arrayOf(DataConnectorType(2, "Lamp")), ConnectorRelationship.PARENT)
        val lampBase = MXTNode.MXTProductConnector(Vec3(), DataConnectorType(2, "Lamp"), arrayOf(), ConnectorRelationship.CHILD)
        // The lamp base is a CHILD whose Lamp type is listed by the PARENT top. The top fails
        // against itself, Vase is not listed, and a SIBLING top fails even though it lists Lamp.
        assertTrue(lampBase.canConnectTo(onTop))
        assertFalse(onTop.canConnectTo(onTop))
        assertFalse(MXTNode.MXTProductConnector(Vec3(), DataConnectorType(3, "Vase"), arrayOf(), ConnectorRelationship.CHILD).canConnectTo(onTop))
        assertFalse(lampBase.canConnectTo(MXTNode.MXTProductConnector(Vec3(), top, arrayOf(DataConnectorType(2, "Lamp")), ConnectorRelationship.SIBLING)))

        // the table top, 1 x 0.5 m around the connector, turns with the table
        assertFalse(table.isAPotentialParentNode())
        table.productConnectors.add(onTop)
        // The plane spans x from -0.5 to 0.5 and z from -0.25 to 0.25 around the connector at (0,
        // 0.75, 0).
        onTop.planes.add(MXTNode.ComposableSurfacePlane(onTop.mpPosition, -0.5f, 0.5f, -0.25f, 0.25f, table, onTop))
        assertTrue(table.isAPotentialParentNode())
        table.worldPosition = Vec3(0f, 0f, -2f)
        table.localRotation = quarterTurn
        val surface = table.getComposableSurfacePlanes().single()
        assertNear(Vec3(0f, 0.75f, -2f), surface.getCenter())
        // The first point is the (minX, minZ) corner (-0.5, 0.75, -0.25). The quarter turn maps
        // (x, y, z) to (z, y, -x), giving (-0.25, 0.75, 0.5), and the move to (0, 0, -2) gives
        // (-0.25, 0.75, -1.5).
        assertNear(Vec3(-0.25f, 0.75f, -1.5f), surface.getWorldPoints()[0])
    }

    @Test
    fun aMountPointsConnectorAndSurfaceAreMirroredInXLikeItsChildren() {
        // a side table whose top surface reaches from 0.2 m left to 0.4 m right of a mount point 0.5 m off centre
        val table = """{"dataProduct": {"productId": "T1"}, "virtualProduct": {"assemblyWizard": {"assemblyWizardSteps": [
            {"dataAssemblyWizardStep": {"id": 1, "stepType": "Top"}, "mountPoints": [{"dataAssemblyWizardStepMountPoint":
            {"positionX": 0.5, "positionY": 0.75, "connectorRelationship": 1}, "connectorType": {"id": 1, "name": "TableTop"},
            "composeSurfaceBounds": [{"minX": -0.2, "maxX": 0.4, "minZ": -0.25, "maxZ": 0.25}]}]}]}}}"""
        // The table is nested as the selected product of a ROOM assembly, and the room is what
        // goes into the cache.
        MXTBinaryManager.directlyLoadModifiedProductIntoCache(BinaryReader.loadBinaryFileData(
            """{"dataProduct": {"productId": "ROOM"}, "productAssemblies": [{"selectedProduct": $table}]}""".toByteArray()))
        MXTProductManager.MXTProductDataMap["T1"] = "T1"
        val surface = MXTNode.CreateWithProduct("T1")!!.getComposableSurfacePlanes().single()
        // The bounds' centre is 0.1 right of the mount point at x 0.5, so x 0.6, mirrored to -0.6.
        // The first point comes from maxX: 0.5 + 0.4 = 0.9, mirrored to -0.9, with z -0.25.
        assertNear(Vec3(-0.6f, 0.75f, 0f), surface.getCenter())
        assertNear(Vec3(-0.9f, 0.75f, -0.25f), surface.getWorldPoints()[0])
    }
}
