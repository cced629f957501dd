package com.branotor.cloud.rendering

import com.google.ar.core.TrackingState
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import glm_.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MXT_GLSurfaceViewTest {
    @Test
    fun framesTrackTheFloorPlaceTheSofaWhereTheCameraLooksAndStopTheSession() {
        val ar = ArVisualizer()
        ar.confirmPlacement()
        assertEquals(TrackingState.TRACKING, ar.fragment.activeARTrackingState)

        // the camera, 1.2 m above the floor and pitched 30 degrees down, looks at the floor 2.08 m ahead
        val sofa = ar.view.baseNode.children.single()
        assertTrue(sofa.id.startsWith("P100"))
        assertTrue(glm_.glm.distance(Vec3(0f, -1.2f, -2.0785f), sofa.worldPosition) < 1e-3f)
        // turned about y to face the camera
        assertEquals(Vec3(0f, 0f, 1f), (sofa.localRotation * Vec3(0f, 0f, -1f)).let { Vec3(Math.round(it.x), Math.round(it.y), Math.round(it.z)) })
        // its renderer: the wood material, textured once the texture loaded, on the p100 mesh's one part
        val (_, _, wood) = sofa.renderer!!.materials.single()
        assertEquals("MAT-WOOD", wood.MaterialVCN)
        assertEquals(setOf("_ALBEDO_MAP"), wood.m_ShaderVariantTags)
        val part = MXTMeshRenderer.GetCachedMeshRenderer("meshes-p100.vc")!!.model.single().single()
        assertEquals(mapOf<Short, Short>(0.toShort() to 0.toShort()), part.materilids)
        assertNotNull(sofa.blobPlane!!.blobShadow)
        assertEquals(listOf("P200"), sofa.getAllChildProductNodes().map { it.id.take(4) })
        assertEquals(MXTCubeReticle.ReticleState.ProductRevealed, MXT_GLSurfaceView.cubeReticle!!.cubeReticleState)

        ar.await { Unit }
        // the shadow bake ran once; nothing failed on the GL thread
        assertFalse(ar.view.renderShadow)
        assertTrue(ShadowLog.getLogsForTag("ContentValues").isEmpty())

        // the sofa has variants: its "tap for more options" label is attached
        ar.await { com.branotor.cloud.tooltip.TooltipManager.instance?.labels?.takeIf { it.isNotEmpty() } }
        ar.fragment.StopAR()
        ar.await { ar.activity.isFinishing.takeIf { it } }
        assertTrue(ar.view.baseNode.children.isEmpty())
        ar.close()
    }
}
