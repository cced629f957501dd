/*
 * Shows a camera screen that scans QR codes and returns a validated code to the calling activity.
 * launch asks for camera permission through PermissionRequestReceiver and opens the screen only
 * when the permission is granted. Otherwise it shows a dialog that either explains the refusal or
 * links to the app settings. On each resume the screen binds a back-camera preview and a frame
 * analyzer. The first detected code sets a flag and goes to QRValidator, which either ends the
 * screen with the code as its result or replays a scan-line animation whose end clears the flag so
 * that scanning can continue.
 */
package com.vallero.homeserviceswebkittemplate.shared.qrcode

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.util.Log
import android.util.SparseIntArray
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bobsfurniture.retail.R
import com.google.common.util.concurrent.ListenableFuture
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.qrcode.QRValidator
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import com.vallero.homeserviceswebkittemplate.shared.viewmodel.ScanQRCodeViewModel
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import dialogs.AlertDialogBuilder as CustomAlertDialogBuilder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.activity_scan_qr_code.*
import binding.ScannerBindingBase
import com.vallero.homeserviceswebkittemplate.shared.tutorial.QRTutorialActivity

class ScanQRCodeActivity : BackgroundLocationPermissionActivity() {
    companion object {
        fun launch(act: Activity) {
            // Request code 21 goes with this camera request. The completion handler assigned below
            // receives the outcome.
            val request = PermissionRequest(
                android.Manifest.permission.CAMERA,
                21
            )
            // Only a granted camera permission opens the scanner. Anything else, including a
            // result for some other permission, falls through to a dialog.
            request.completionHandler = { permission: String, granted: Boolean ->
                if (permission == android.Manifest.permission.CAMERA && granted) {
                        act.startActivityForResult( Intent(act, ScanQRCodeActivity::class.java), 50)

                        // An analytics event is posted each time the scanner is opened.
                        MXT3DCloudFragment.PostAnalyticsEvent(
                            "QR", "Launch",
                            MXTAnalyticsEventActionEnum.VCEventActionSelect, "Visualizer","")
                } else {
                    val builder: AlertDialog.Builder
                    val listener: DialogInterface.OnClickListener
                    // If a rationale may still be shown, the dialog only explains the need for the
                    // camera. Otherwise the dialog adds a Settings button, because the permission
                    // must then be granted from the system settings.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(act, request.permission)){
                        builder = CustomAlertDialogBuilder(act)
                            .setTitle(request.rationaleTitle)
                            .setMessage("The camera is used to scan QR codes.")
                        listener = DialogInterface.OnClickListener { _, _ ->
                            Toast.makeText(act, "Permission denied", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        builder = CustomAlertDialogBuilder(act)
                            .setTitle("Camera Permissions Required")
                            .setMessage("The camera is required to scan QR codes. Please go to settings and allow camera access to continue.")
                            .setPositiveButton("Settings"
                            ) { _, _ ->
                                val intent = Intent()
                                // Opens this app's details page in system settings, in its own
                                // task and kept out of history and the recents list.
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                intent.data = Uri.parse("package:${act.packageName}")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                act.startActivity(intent)
                            }
                        listener = DialogInterface.OnClickListener { _, _ ->
                            Toast.makeText(act, "Permission denied", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Both branches share a Close button whose listener shows a denial toast.
                    builder.setNeutralButton("Close", listener).show()
                }
            }

            // This only sends the request. Opening the scanner or showing a dialog happens later,
            // inside the completion handler.
            PermissionRequestReceiver.sendPermissionRequest(act, request)
        }

        private val ROTATIONS = SparseIntArray()
    }

    private lateinit var binding: ScannerBindingBase
    private val openLock = object : Semaphore(1) {}
    /**
     * Set by the first code that reaches the validator and cleared only when the retry animation
     * ends. Frames analysed in between are ignored rather than validated in parallel.
     */
    private val scanInProgress = AtomicBoolean(false)
    /**
     * A single thread, so analyze calls run one at a time. It is shut down in onDestroy.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        ROTATIONS.append(0, 90)
        ROTATIONS.append(1, 0)
        ROTATIONS.append(2, 270)
        ROTATIONS.append(3, 180)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // previewView comes from the binding, while closeButton, qr_tips_tv and scan_line_div come
        // from the synthetic imports for the same layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_qr_code)
        showQrTips()
        val model = ViewModelProvider(this)[ScanQRCodeViewModel::class.java]
        closeButton.setOnClickListener { closeOnclick(this) }
    }

    override fun onDestroy() {
        analysisExecutor.shutdown()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The tutorial opens over the scanner on every start until it is marked as viewed.
        if (!QRTutorialActivity.isTutorialViewed(this)) {
            QRTutorialActivity.launch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera is bound again on every resume. bindCameraUseCases unbinds the earlier use
        // cases first, so bindings do not pile up.
        startCamera()
    }

    private fun startCamera(){
        val cameraProviderFuture = ProcessCameraProvider.getInstance(applicationContext)
        // The listener runs on the main thread once the provider future is complete, so get()
        // inside it returns without blocking.
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture, this)
        }, ContextCompat.getMainExecutor(applicationContext))
    }

    /** Declare and bind preview and analysis use cases */
    private fun bindCameraUseCases(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        activity: ScanQRCodeActivity
    ) {

        // CameraProvider
        val cameraProvider = cameraProviderFuture.get()

        // Preview
        val preview = Preview.Builder()
            .build()
            .also {
                it.setSurfaceProvider(activity.binding.previewView.surfaceProvider)
            }

        // Default analysis settings. Frames reach QRCodeAnalyzer on analysisExecutor.
        val imageAnalysis = ImageAnalysis.Builder()
            .build()

        // compareAndSet lets exactly one code through. For example, two barcodes in one frame give
        // two calls: the first call switches the flag from false to true, and the second sees true
        // and is dropped.
        imageAnalysis.setAnalyzer(analysisExecutor, QRCodeAnalyzer { code ->
            if(scanInProgress.compareAndSet(false, true)) {
                QRValidator.validateBarcode(code) { code, error ->
                    if(error != null){
                       // A rejected code plays the scan-line animation. The flag is reset only
                       // when that animation ends at about 6000 ms, so no new code is accepted for
                       // roughly six seconds.
                       resumeScanning(activity)
                    } else {
                        // The caller must match result code 50 and the "QRCodeUrl" extra. Request
                        // code 50 in launch is a separate value.
                        activity.setResult(50, Intent().apply{
                            putExtra("QRCodeUrl", code)
                        })
                        // The screen finishes with scanInProgress still set, so no later code is
                        // handled.
                        activity.finish()
                    }
                }
            }
        })
        // Camera Selector
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        // A binding failure is only logged, and the screen stays open with no camera feed.
        try {
            // Unbind use cases before rebinding
            cameraProvider.unbindAll()

            // Bind use cases to camera
            cameraProvider.bindToLifecycle(
                activity,
                cameraSelector,
                preview,
                imageAnalysis
            )

        } catch (e: Exception) {
            Log.e("PreviewUseCase", "Binding failed :(", e)
        }
    }

    private fun closeOnclick(activity: ScanQRCodeActivity) {
        activity.finish()
    }

    private fun showQrTips() {
        val tips = resources.getStringArray(R.array.qr_tips)
        val metrics = resources.displayMetrics
        // An 8 dp bullet gap converted to pixels: at density 2.0 this gives 16 px.
        val size = (8f * metrics.density)
        val list = SpannableStringBuilder()
        for (index in tips.indices) {
            val tip = tips[index]
            val spannable: Spannable = SpannableString(tip)
            // Each tip gets its own bullet, which covers the whole tip.
            spannable.setSpan(
                BulletSpan(size.toInt()), 0, tip.length, 33
            )
            list.append(spannable)
            // A newline goes between tips but not after the last one, so three tips produce two
            // line breaks.
            if (index + 1 < tips.size) {
                list.append("\n")
            }
        }

        qr_tips_tv.text = list
    }

    private fun resumeScanning(activity: ScanQRCodeActivity) {
        // The scan line moves down by its own current height in pixels over 300 ms.
        val translations: Int = scan_line_div.getHeight()
        val animation: Animation = TranslateAnimation(0F, 0F, 0F, translations.toFloat()).apply {
            duration = 300
        }
        val reverse: Animation = TranslateAnimation(0F, 0F, 0F, -translations.toFloat()).apply {
            duration = 300
            // The reverse move starts at 5700 ms and ends at 6000 ms, so the line stays shifted
            // for most of the pause.
            startOffset = 5700
        }
        // Passing true makes both animations use the set's interpolator.
        val set: AnimationSet = AnimationSet(true).apply{
            addAnimation(animation)
            addAnimation(reverse)
        }
        reverse.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {  }
            // Clearing the flag here is what lets the analyzer callback accept a new code.
            override fun onAnimationEnd(animation: Animation?) { activity.scanInProgress.set(false) }
            override fun onAnimationRepeat(animation: Animation?) { }
        })
        scan_line_div.startAnimation(set)

    }
}
