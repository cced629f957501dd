package com.vallero.homeserviceswebkittemplate.shared.qrcode

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class QRCodeAnalyzerTest {
    @Test
    fun cameraFramesWithAQrCodeReachTheListenerAsText() {
        showCameraQrCode("https://retailer.example/product/42")
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        val codes = CopyOnWriteArrayList<String>()
        val analysis = ImageAnalysis.Builder().build()
        analysis.setAnalyzer(Executors.newSingleThreadExecutor(), QRCodeAnalyzer { codes.add(it) })
        ProcessCameraProvider.getInstance(ApplicationProvider.getApplicationContext()).get()
            .bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, analysis)
        owner.registry.currentState = Lifecycle.State.RESUMED

        runCameraUntil { codes.size >= 2 }

        assertEquals(listOf("https://retailer.example/product/42"), codes.distinct())
        owner.registry.currentState = Lifecycle.State.DESTROYED
    }
}
