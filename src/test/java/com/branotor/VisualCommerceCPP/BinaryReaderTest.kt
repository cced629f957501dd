/*
 * Tests BinaryReader and MeshReader on CDN files read from the test data directory. The cases are
 * a product with mesh, materials, an assembly wizard and an assembly pointing at a child product;
 * a child file without those parts; and bytes of the wrong format, which both readers answer with
 * null.
 */
package com.branotor.VisualCommerceCPP

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BinaryReaderTest {
    /**
     * Resolves the path under the directory named by the stubs.dir system property, or under
     * "stubs" relative to the working directory when that property is unset.
     */
    private fun cdnFile(path: String) = File(System.getProperty("stubs.dir", "stubs"), "data/ar/cdn/$path").readBytes()

    @Test
    fun readsProductWithMeshMaterialsAndAssembly() {
        val product = BinaryReader.loadBinaryFileData(cdnFile("bin/active/F1/P100.mxtd"))!!

        assertEquals("P100", product.dataProduct.productId)
        assertEquals("Grey", product.dataProduct.defAttrValue1)
        assertEquals(0.8f, product.dataProduct.rModelSpaceBoundsSizeY)
        assertEquals("meshes-p100.vc", product.virtualProduct.mesh.asset.variants.single().id)
        val material = product.virtualProduct.virtualProductMaterials.single().material
        assertEquals("TEX-WOOD", material.materialProperties.first { it.name == "_MainTex" }.nameValue)
        assertEquals("textures-wood.png", material.materialTextures.single().texture.asset.variants.single().id)
        val step = product.virtualProduct.assemblyWizard.assemblyWizardSteps.single()
        assertEquals("Legs", step.dataAssemblyWizardStep.stepType)
        assertEquals("SOFA_LEGS", step.getMACs().single().name)
        // The product's single assembly refers to the wizard step by the same id and carries P200
        // as the selected child product.
        val assembly = product.productAssemblies.single()
        assertEquals(step.dataAssemblyWizardStep.id, assembly.assemblyWizardStep.dataAssemblyWizardStep.id)
        assertEquals("P200", assembly.selectedProduct.dataProduct.productId)
        // parts the file leaves out: no wizard, no assemblies, default steps and scales
        val child = BinaryReader.loadBinaryFileData(cdnFile("bin/active/F1/P200.mxtd"))!!
        assertNull(child.virtualProduct.assemblyWizard)
        assertTrue(child.productAssemblies.isEmpty())
        assertEquals(1f, child.virtualProduct.virtualProductMaterials.single().material.dataMaterial.scaleX)
    }

    @Test
    fun readsMeshPartsAndRejectsOtherBytes() {
        val part = MeshReader.loadVCFileData(cdnFile("meshes/p100.vc"))!!.subMeshes.single().single()

        // The counts fit four vertices: 12 floats at three per vertex, 16 tangent floats at four,
        // and 8 UV floats at two; the six indices make two triangles over those vertices.
        assertEquals(12, part.vertices.size)
        assertEquals(16, part.tangents.size)
        assertEquals(listOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), part.uVs.single())
        assertEquals(listOf<Short>(0, 2, 1, 0, 3, 2), part.triangles.single())
        assertEquals(mapOf<Short, Short>(0.toShort() to 0.toShort()), part.materialIDs)
        // A PNG given to the mesh reader and JSON given to the binary reader both come back as
        // null rather than a parsed object.
        assertNull(MeshReader.loadVCFileData(cdnFile("textures/wood.png")))
        assertNull(BinaryReader.loadBinaryFileData("{\"virtualProduct\":{}}".toByteArray()))
    }
}
